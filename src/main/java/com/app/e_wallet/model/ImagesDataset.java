/*
 * Declares an empty model class with no fields, constructors or methods.
 */
package com.app.e_wallet.model;

public class ImagesDataset {
}
