/*
 * Holds one record (id, url, label, active flag, count, group key and value, info, data) and
 * converts it to and from a single delimited string. Both constructors turn an empty label, group
 * key or group value into null. When a group key is present, they ask the CacheEntryFactory for a
 * WebAppGroup tied to this entry, and update swaps that group when the key changes. The removed
 * flag lives only in memory and is not part of the serialized form.
 */
package com.opera.max.core.web;

import com.opera.max.core.util.StringUtils;

import java.util.List;

public final class CacheEntry {
  private final int id;
  private final String url;
  private String label;
  private boolean active;
  private int count;
  private String groupKey;
  private String groupValue;
  private String info;
  private String data;
  private WebAppGroup webGroup;
  private boolean removed;

  public CacheEntry(int id, String url, String label, boolean active, int count,
    String groupKey, String groupValue, String info, String data, CacheEntryFactory factory) {
    // The url must be non-empty, but this is checked only when assertions are enabled; the parsing
    // constructor throws instead.
    assert !StringUtils.isEmpty(url);
    this.id = id;
    this.url = url;
    this.label = StringUtils.emptyToNull(label);
    this.active = active;
    this.count = count;
    this.info = info;
    this.data = data;
    this.groupKey = StringUtils.emptyToNull(groupKey);
    // A group value without a group key is dropped and stays null.
    if (this.groupKey != null)
      this.groupValue = StringUtils.emptyToNull(groupValue);
    // The factory is called after every field is set, so it sees a complete entry.
    if (this.groupKey != null)
      webGroup = factory.createEntry(this);
  }

  /**
   * Parses the form written by serialize: the first character is the delimiter, and the rest holds
   * nine fields in the order id, url, label, active, count, group key, group value, info, data.
   */
  public CacheEntry(String serial, CacheEntryFactory factory) {
    if (serial == null || serial.length() <= 12)
      throw new IllegalArgumentException();

    char delimiter = serial.charAt(0);
    serial = serial.substring(1);
    final List<String> fields = StringUtils.split(serial, delimiter, true);
    assert fields.size() == 9;
    // Assertions may be disabled, so the count is checked again and a wrong count throws.
    if (fields.size() != 9)
      throw new IllegalArgumentException();

    try {
      int index = 0;
      this.id = Integer.parseInt(fields.get(index++));
      this.url = fields.get(index++);
      if (this.url.isEmpty()) throw new IllegalArgumentException();
      this.label = StringUtils.emptyToNull(fields.get(index++));
      // Any text other than true, ignoring case, reads as false.
      this.active = Boolean.parseBoolean(fields.get(index++));
      this.count = Integer.parseInt(fields.get(index++));
      this.groupKey = StringUtils.emptyToNull(fields.get(index++));
      this.groupValue = StringUtils.emptyToNull(fields.get(index++));
      this.info = StringUtils.emptyToNull(fields.get(index++));
      this.data = StringUtils.emptyToNull(fields.get(index++));
    } catch (NumberFormatException e) {
      throw new IllegalArgumentException();
    }

    if (this.groupKey != null)
      webGroup = factory.createEntry(this);
  }

  /**
   * Builds the string in two passes. The first joins all fields with no separator, only to find a
   * delimiter. The second writes that delimiter, then each field followed by it. Null text is
   * written as empty and read back as null. Example: if the fields contain code 1 but not code 2,
   * the string starts with code 2.
   */
  public final String serialize() {
    final StringBuilder sb = new StringBuilder();
    sb.append(this.id);
    sb.append(this.url);
    sb.append(StringUtils.nullToEmpty(this.label));
    sb.append(String.valueOf(this.active));
    sb.append(String.valueOf(this.count));
    sb.append(StringUtils.nullToEmpty(this.groupKey));
    sb.append(StringUtils.nullToEmpty(this.groupValue));
    sb.append(StringUtils.nullToEmpty(this.info));
    sb.append(StringUtils.nullToEmpty(this.data));
    final String s = sb.toString();
    // Pick the first character that does not occur in any field as the delimiter
    char delimiter = 1;
    while (delimiter <= Character.MAX_VALUE) {
      if (s.indexOf(delimiter) == -1) break;
      ++delimiter;
    }
    sb.setLength(0);
    sb.append(String.valueOf(delimiter));
    sb.append(String.valueOf(this.id));
    sb.append(delimiter);
    sb.append(this.url);
    sb.append(delimiter);
    sb.append(StringUtils.nullToEmpty(this.label));
    sb.append(delimiter);
    sb.append(String.valueOf(this.active));
    sb.append(delimiter);
    sb.append(String.valueOf(this.count));
    sb.append(delimiter);
    sb.append(StringUtils.nullToEmpty(this.groupKey));
    sb.append(delimiter);
    sb.append(StringUtils.nullToEmpty(this.groupValue));
    sb.append(delimiter);
    sb.append(StringUtils.nullToEmpty(this.info));
    sb.append(delimiter);
    sb.append(StringUtils.nullToEmpty(this.data));
    sb.append(delimiter);
    return sb.toString();
  }

  public final int getId() {
    return this.id;
  }

  /**
   * The package name: the url is the package an entry stands for.
   */
  public final String getKey() {
    return this.url;
  }

  public final String getPackageName() {
    return this.url;
  }

  /**
   * The key is the whole serialized record, so it changes whenever any field does.
   */
  public final String toKey() {
    return serialize();
  }

  /**
   * The shared user's name.
   */
  public final String getDescription() {
    return this.groupValue;
  }

  /**
   * A user package names its group before a system one.
   */
  public final boolean isPreferred() {
    return !this.active;
  }

  /**
   * Packages carry no VPN mode of their own.
   */
  public final int getVpnMode() {
    return 0;
  }

  /**
   * isStopped and isRemovable are opposites read from the removed flag, which only markRemoved
   * sets and nothing here clears.
   */
  public final boolean isStopped() {
    return this.removed;
  }

  public final boolean isRemovable() {
    return !this.removed;
  }

  /**
   * The package is gone; the scan at each start marks it again.
   */
  public final void markRemoved() {
    this.removed = true;
  }

  public final String getUrl() {
    return this.url;
  }

  public final String getLabel() {
    // A null or empty label falls back to the url.
    return !StringUtils.isEmpty(this.label) ? this.label : this.url;
  }

  public final boolean isActive() {
    return this.active;
  }

  public final int getCount() {
    return this.count;
  }

  public final String getGroupKey() {
    return this.groupKey;
  }

  public final String getGroupValue() {
    return this.groupValue;
  }

  public final String getInfo() {
    return this.info;
  }

  public final String getData() {
    return this.data;
  }

  public final boolean hasCount() {
    return (this.count != 0);
  }

  public final void resetCount() {
    this.count = 0;
  }

  /**
   * Applies the new values field by field and returns true if any differed. Example: changing only
   * the count from 3 to 4 returns true and keeps the same webGroup. Label, group key and group
   * value are normalized as in the constructors, while info and data are compared as given.
   */
  public final boolean update(String label, boolean active, int count,
    String groupKey, String groupValue, String info, String data,
    CacheEntryFactory factory) {
    label = StringUtils.emptyToNull(label);
    groupKey = StringUtils.emptyToNull(groupKey);
    // Clearing the group key also clears the group value, so a value never outlives its key.
    if (groupKey == null) groupValue = null;
    else groupValue = StringUtils.emptyToNull(groupValue);

    boolean changed = false;
    boolean groupKeyChanged = false;
    if (!StringUtils.equalsNullSafe(this.label, label)) {
      this.label = label;
      changed = true;
    }
    if (this.active != active) {
      this.active = active;
      changed = true;
    }
    if (this.count != count) {
      this.count = count;
      changed = true;
    }
    if (!StringUtils.equalsNullSafe(this.groupKey, groupKey)) {
      // The old group must drop this entry before the key is replaced, because webGroup belongs to
      // the old key.
      if (this.groupKey != null) {
        this.webGroup.removeSession(this);
        this.webGroup = null;
      }
      this.groupKey = groupKey;
      groupKeyChanged = true;
      changed = true;
    }
    if (!StringUtils.equalsNullSafe(this.groupValue, groupValue)) {
      this.groupValue = groupValue;
      changed = true;
    }
    if (!StringUtils.equalsNullSafe(this.info, info)) {
      this.info = info;
      changed = true;
    }
    if (!StringUtils.equalsNullSafe(this.data, data)) {
      this.data = data;
      changed = true;
    }
    // The new group is created only after every field is updated, so the factory sees the new
    // values; a key changed to null leaves webGroup null.
    if (groupKeyChanged && groupKey != null)
      webGroup = factory.createEntry(this);
    return changed;
  }
}
