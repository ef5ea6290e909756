/*
 * Static string arrays of endpoints and reserved names shared across the app; nothing here is
 * computed.
 */
package app.ui;

public final class NetworkEndpoints {

  public static final String[] updateSources =
      new String[] {
          "http://files.example/s/autoupdate_source_template.txt?dl=1",
          "http://files.example/s/autoupdate_source_release.txt?dl=1"
      };

  /**
   * Each replies with an empty HTTP 204 response, which makes it a quick connectivity check.
   */
  public static final String[] connectionCheckUrls =
      new String[] {
          "http://clients1.google.com/generate_204",
          "http://g.cn/generate_204"
      };

  /**
   * A shared empty array for callers that need an endpoint list with no entries.
   */
  public static final String[] noEndpoints = new String[0];

  public static final String[] reservedNames = new String[] {
          "example_user"
  };

  public static final String[] extraReservedNames = new String[] {
          "example_user"
  };
}
