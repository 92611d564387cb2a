/*
 * Holds one image path string in a package-private field.
 */
package com.selbelio.mHospitality.gallery;

class ViewTagInformation {
	       String aImagePath;
}
