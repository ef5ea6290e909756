package app.ui;

import android.content.Context;

import java.util.ArrayList;

/**
 *
 * Base class for the content item, which can be displayed on screen. Should be extended to create
 * a concrete content item.
 */
public abstract class ContentItem {

  public String id;
  public PlaylistSource owner;
  /**
   * expanded is not touched by init and keeps its previous value.
   */
  public boolean checked, expanded;
  public Integer count;

  public ContentItem(PlaylistSource owner, Params params) {

    // The overridable reset() runs from here, before any subclass fields are initialised.
    init(owner, params);
  }

  /**
   * Clears id and count and unchecks the item, then calls the reset hook. params is not used here.
   */
  public final void init(PlaylistSource owner, ContentItem.Params params) {
    this.owner = owner;
    this.id = null;
    this.checked = false;
    this.count = null;

    reset();
  }

  public String getId() {
    return id;
  }

  /**
   * @return true, if item is currently expanded
   */
  public boolean getExpanded() {
    return expanded;
  }

  /**
   * @return true, if item is currently checked
   */
  public boolean isChecked() {
    return checked;
  }

  /**
   * @return the count, or null if it has not been set
   */
  public Integer getCount() {
    return count;
  }


  /**
   * Marks item as checked or not
   */
  public void setChecked(boolean value) {
    checked = value;
  }

  /**
   *
   * @return name of the owner
   */
  public String getName() {
    // Requires a non-null owner; otherwise this throws NullPointerException.
    return owner.name;
  }

  public void reset() {

  }

  /**
   * Marks item as expanded or not
   */
  public void setExpanded(boolean value) {
    expanded = value;
  }

  public interface Params {
  }

  public abstract ArrayList<Channel> parse(Context context, String category, Integer max,
      boolean checkUriSameOwner);

  /**
   * @return the logo of the owner
   */
  public String getLogo() {
    return owner.playlistLogo;
  }

  /**
   * @return the refresh period that the content gives, or null if it gives none
   */
  public Integer getRefreshDescription() {
    return null;
  }

  /**
   * @return true, if the channels carry the provider's own ids rather than the playlist's
   */
  public boolean isInternal() {
    return false;
  }
}
