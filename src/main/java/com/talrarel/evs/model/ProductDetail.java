/*
 * Holds one product together with the properties, images and videos loaded for it.
 */
package com.talrarel.evs.model;

public class ProductDetail {
    public ProductObject product;
    public PropertyObject[] properties;
    public MediaObject[] images;
    public MediaObject[] videos;
}
