/*
 * Immutable wrapper around one PackageQuery passed in at construction.
 */
package com.opera.max.core.web;

import com.opera.max.core.traffic_package.store.PackageQuery;

public final class SourceHolder {
  // -- Source data
  public final PackageQuery source;

  public SourceHolder(PackageQuery source) {
    this.source = source;
  }
}
