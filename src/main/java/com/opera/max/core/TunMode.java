/*
 * Lists tunnel modes with string keys; UserSettings persists the ordinal, not the key.
 */
package com.opera.max.core;

public enum TunMode {
   VPN("vpn"), TUNMAN("tunman"), AUTO("auto");

   private final String key;
   private TunMode(String key) {
       this.key = key;
   }

   public final String getKey() {
       return key;
   }
}
