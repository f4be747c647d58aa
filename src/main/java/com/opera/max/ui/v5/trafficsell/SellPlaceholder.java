/*
 * Package-private class with no fields or methods.
 */
package com.opera.max.ui.v5.trafficsell;

final class SellPlaceholder {

}
