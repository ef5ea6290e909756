/*
 * Builds one record from a packed flags int, a timestamp, a ttl and a delimited text buffer. The
 * constructor normalizes the timestamp through ValueParser, decodes the flags into a level and a
 * category string, then splits the buffer into PacketItem entries. The accessors expose these
 * results, and getExpiry adds ttl to the normalized timestamp.
 */
package app.ui;

import android.content.Context;

import java.util.ArrayList;

public class SessionRecord {

  public Context context;
  public long timestamp;
  public ArrayList<PacketItem> entries;
  public String category;
  public int level;
  public long ttl;

  public static int MASK_LOW = 0x00FF;
  public static int MASK_CATEGORY = 0x1F00;
  public static int FLAG_MASK = 0x2000;

  public SessionRecord(Context context, int flags, long timestamp, int ttl, String buffer) {
    this.context = context;
    this.timestamp = ValueParser.normalize(timestamp);

    this.ttl = ttl;

    // parseFlags looks up the category through context, so context must be assigned before this
    // call.
    parseFlags(flags);
    parseEntries(buffer);
  }

  public final void parseFlags(int flags) {
    int category;
    boolean secondResource;
    int lowBits;

    category = flags & MASK_CATEGORY;
    // Bits 8 to 12 become the level. For flags 0x0A05, (0x0A05 & 0x1F00) >> 8 = 0x0A, which is 10,
    // so the level ranges from 0 to 31.
    category = category >> 8;
    this.level = category;

    secondResource = (FLAG_MASK & flags) > 0;

    // The low byte, 0x05 in that example, is the key looked up in the context's resources to
    // produce the category string.
    lowBits = MASK_LOW & flags;

    var resources = ResourceLookup.forContext(context);
    this.category = resources.lookup(lowBits);
  }

  // the buffer alternates "[code:]name" and value parts separated by "||"
  public final void parseEntries(String buffer) {
    boolean nameState;
    ArrayList<PacketItem> items;
    PacketItem item;
    items = new ArrayList<>();
    this.entries = items;
    // split drops trailing empty strings, so a buffer ending in "||" loses its empty last value.
    var attrParts = buffer.split("\\|\\|");

    item = null;
    nameState = true;
    for(int i=0; i<attrParts.length; i++) {
      String part;
     
      part = attrParts[i];
      if(nameState) {
        item = new PacketItem();
        item.name = part;

        // Only the first colon splits the part: "3:a:b" gives the name "a:b" and type code 3. A
        // non-numeric code is printed and leaves kind unset.
        int typeIndex = part.indexOf(':');
        if(typeIndex > -1) {
          item.name = part.substring(typeIndex+1);
          try {
            int typeCode = Integer.parseInt(part.substring(0, typeIndex));
            item.kind = ValueParser.resolve(typeCode);
          } catch(Exception e) {
            e.printStackTrace();
          }
        }

        nameState = false;
      } else {
        if(item != null) {
          item.value = part;
          items.add(item);
        }
        nameState = true;
      }
    }
    // A trailing name with no value is still kept, with no value assigned. For example,
    // "1:x||v||y" yields x with value v, then y.
    if(!nameState && item != null) {
      items.add(item);
    }
  }

  public ArrayList<PacketItem> getEntries() {
    return entries;
  }

  public long getTimestamp() {
    return timestamp;
  }

  public long getExpiry() {
    return getTimestamp() + ttl;
  }

  public String getCategory() {
    return category;
  }

  public int getLevel() {
    return level;
  }

  public ArrayList<PacketItem> getPackets() {
    return getEntries();
  }

  /**
   * The stream of the record, given where the ttl is.
   */
  public int getStreamId() {
    return (int) ttl;
  }

  /**
   * The service of the record: its level.
   */
  public int getServiceId() {
    return level;
  }

  /**
   * The number of entries.
   */
  public int getLength() {
    return entries != null ? entries.size() : 0;
  }
}
