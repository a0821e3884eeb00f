/*
 * Adds nothing; every member is static and inherited from FourPhotoCollage, sharing its bitmaps.
 */
package com.lanvorix.collagephoto;

public class ThreePhotoCollage extends FourPhotoCollage {
}
