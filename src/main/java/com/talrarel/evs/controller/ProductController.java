/*
 * Turns stored product rows into ProductDetail bundles and list data for screens. A single shared
 * instance reads everything through LocalDataManager: each product gets its images, videos and
 * properties looked up by its id. The array loaders wrap the category and page queries and keep
 * their order and length. The list helpers turn details into image paths or MediaRecord rows, with
 * an empty string standing in for any image that has no usable name, so the index of each output
 * entry matches its input.
 */
package com.talrarel.evs.controller;

import com.talrarel.evs.database.LocalDataManager;
import com.talrarel.evs.model.MediaObject;
import com.talrarel.evs.model.MediaRecord;
import com.talrarel.evs.model.ProductDetail;
import com.talrarel.evs.model.ProductObject;
import com.talrarel.evs.model.PropertyObject;
import com.talrarel.evs.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ProductController {
    private static ProductController instance;

    /**
     * Builds the instance on the first call and hands back that same object on every later call.
     */
    public static ProductController getInstance(){
        if(instance == null){
            instance = new ProductController();
        }

        return instance;
    }

    /**
     * A null product gives a null detail. Otherwise three lookups run, all keyed by
     * productObject.id: two media queries and one property query.
     */
    public ProductDetail toProductDetail(ProductObject productObject){
        ProductDetail productDetail ;

        if(productObject == null){
            productDetail = null;
        }else{
            productDetail = new ProductDetail();
            productDetail.product = productObject;
            // Images and videos go through the same media query with the same schema argument, and
            // differ only in the media type.
            productDetail.images = LocalDataManager.getMediaList(productObject.id, MediaObject.MediaType.MediaTypeImage, "icon_product_schema");
            productDetail.videos = LocalDataManager.getMediaList(productObject.id, MediaObject.MediaType.MediaTypeVideo, "icon_product_schema");
            productDetail.properties = LocalDataManager.getProperties(productObject.id, PropertyObject.PropertyType.PropertyTypeProduct);
        }
        return productDetail;
    }

    /**
     * Keeps nulls in place. A null array gives null, and each null entry gives a null detail at
     * the same index, so callers must check each element.
     */
    private ProductDetail[] toProductDetails(ProductObject[] productObjects){
        ProductDetail[] productDetails ;

        if(productObjects == null){
            productDetails = null;
        }else{
            int max = productObjects.length;
            productDetails = new ProductDetail[max];
            for(int i = 0; i < max; i++){
                productDetails[i] = toProductDetail(productObjects[i]);
            }
        }
        return productDetails;
    }



    /**
     * Takes the root products of a category, each filled out with its media and properties.
     */
    public ProductDetail[] loadProductsByCategory(int categoryID){
        return toProductDetails(LocalDataManager.getRootProducts(categoryID));
    }

    /**
     * Loads one page of child products under parentID, starting at offset, each filled out the
     * same way.
     */
    public ProductDetail[] loadProductsByPage(int parentID, int offset) {
        return toProductDetails(LocalDataManager.getChildProducts(parentID, offset));
    }

    /**
     * Returns one path per detail, in the same order. For example, three details where the second
     * has a logo key of "null" give [path, "", path].
     */
    public List<String> getImageNames(List<ProductDetail> productDetails){
        if(productDetails == null){
            return null;
        }
        List<String> imagelist = new ArrayList<String>();
        int listSize = productDetails.size();
        for(int i = 0; i < listSize; i++){
            // A missing detail, a missing product, a blank logo key or the literal text "null" all
            // map to an empty string, so the list never shrinks.
            if(productDetails.get(i) == null || productDetails.get(i).product == null || StringUtils.isBlank(productDetails.get(i).product.logoImageKey) || "null".equals(productDetails.get(i).product.logoImageKey)){
                imagelist.add("");
            }else{
                imagelist.add(LocalDataManager.getImagePath(productDetails.get(i).product.logoImageKey));
            }
        }
        return imagelist;
    }

    /**
     * Returns an empty list, never null, when the detail or its image array is null.
     */
    public List<MediaRecord> toProductListItems(ProductDetail productDetail){
        List<MediaRecord> items = new ArrayList<MediaRecord>();

        if(productDetail == null) return items;

        MediaObject[] images = productDetail.images;

        if(images == null)return items;

        // at most the first 8 images are listed
        int size = (images.length>8)?8:images.length;

        // With 11 images, size is 8, so only images 0 to 7 become items.
        for (int i = 0; i < size; i++) {
            MediaRecord item = new MediaRecord();
            item.id = images[i].id;
            item.rank = images[i].rank;
            // Reads productDetail.product, so a detail that has images must also have a product.
            item.productId = productDetail.product.id;
            item.deleted = false;
            // A blank thumbnail name or the text "null" leaves localPath empty instead of
            // resolving a path.
            if(StringUtils.isBlank(images[i].thumbnailName)||"null".equals(images[i].thumbnailName)) {
                item.localPath = "";
            }else {
                item.localPath = LocalDataManager.getImagePath(images[i].thumbnailName);
            }
            items.add(item);
        }
        return items;
    }
}
