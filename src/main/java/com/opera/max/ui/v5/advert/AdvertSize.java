package com.opera.max.ui.v5.advert;

// screen height-to-width ratio classes
public enum AdvertSize {
    SIZE1,
    SIZE2,
    SIZE3,
}
