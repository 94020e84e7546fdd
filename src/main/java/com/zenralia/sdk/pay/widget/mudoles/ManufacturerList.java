package com.zenralia.sdk.pay.widget.mudoles;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The VR headsets (manufacturer, product, glasses) the VR runtime knows, per language. The runtime
 * stand-in of this tree lists none, so the lists start empty and callers fall back as they do on a
 * missing entry.
 */
public class ManufacturerList {

    private static HashMap<String, ManufacturerList> instances = new HashMap<String, ManufacturerList>();

    public List<Manufacturer> mManufaturerList = new ArrayList<Manufacturer>();

    public static class Manufacturer {
        public String mName;
        public List<Product> mProductList = new ArrayList<Product>();
    }

    public static class Product {
        public String mName;
        public List<Glass> mGlassList = new ArrayList<Glass>();
    }

    public static class Glass {
        public String mName;
        public String mKey;
    }

    public static synchronized ManufacturerList getInstance(String lang) {
        ManufacturerList list = instances.get(lang);
        if (list == null) {
            list = new ManufacturerList();
            instances.put(lang, list);
        }
        return list;
    }
}
