/*
 * Creates and binds the header views of a Leanback browse sidebar. Creation inflates a header
 * layout and attaches a focus listener that recolours the label and icons and restores full
 * opacity on focus, or applies dimAlpha and the unfocused colour on focus loss. Binding fills the
 * view by row type: divider rows become unfocusable delimiters, and page rows get their label,
 * icons, label width, height and an opacity showing whether their section is available. The two
 * colours are resolved from the theme once at construction.
 */
package app.ui;

import android.content.Context;
import android.os.Handler;
import androidx.leanback.widget.DividerRow;
import androidx.leanback.widget.PageRow;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.RowHeaderPresenter;
import androidx.appcompat.content.res.AppCompatResources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import team.halvatv.android.stb.atvcenter.daily.R;

public class IconHeaderPresenter extends RowHeaderPresenter {
  /**
   * Alpha for unfocused headers. It is shared by every header this presenter binds. Each page row
   * bind resets it to 1 and may then lower it to 0.4.
   */
  public float dimAlpha = 1.0f;
  public int focusedColor, unfocusedColor;
  /**
   * Optional; when set, a long press on any header passes the view and its row item to it.
   */
  public BaseCardPresenter.OnCardActionListener clickListener;
 
 
  public IconHeaderPresenter(Context context, BaseCardPresenter.OnCardActionListener c) {
  	 clickListener = c;
  	 
    focusedColor = ThemeHelper.resolveColor(context, R.attr.colorMenuTextActive, R.color.base_highlight);
    unfocusedColor = ThemeHelper.resolveColor(context, R.attr.colorMenuTextNoactive, R.color.white_soft);
  }

  @Override
  public RowHeaderPresenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
    final LayoutInflater inflater =
        (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // Without an inflater no holder is created and null is returned.
    if (inflater != null) {
      final View view = inflater.inflate(R.layout.icon_header_item, null);
      // The listener looks up the child views on every focus change rather than caching them.
      view.setOnFocusChangeListener((v, hasFocus) -> {
          final TextView textView = (TextView) v.findViewById(R.id.header_label);
          final ImageView icon = (ImageView) v.findViewById(R.id.header_icon);
          final ImageView prev = (ImageView) v.findViewById(R.id.header_icon_prev);
          final ImageView next = (ImageView) v.findViewById(R.id.header_icon_next);
          final ImageView more = (ImageView) v.findViewById(R.id.header_more);
          
          if(hasFocus) {
              view.setAlpha(1f);
              textView.setTextColor(focusedColor);
              // start the marquee only if the header is still focused after the delay
              new Handler().postDelayed(() -> {
                      // The text colour stands in for the focus state: if focus was lost within
                      // the two seconds, the colour is unfocusedColor and no marquee starts.
                      if (textView.getCurrentTextColor() == focusedColor) {
                          textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                      }
                  }, 2_000);
              textView.invalidate();
              // Clearing the ellipsize at once stops any marquee left from an earlier focus until
              // the delayed check sets it again.
              textView.setEllipsize(null);

              // Icons are tinted only when the layout has the prev icon, and each one only while
              // it holds a drawable.
              if(prev != null) {
                  if (icon.getDrawable() != null) {
                      icon.setColorFilter(focusedColor);
                  }
                  if (prev.getDrawable() != null) {
                      prev.setColorFilter(focusedColor);
                  }
                  if (next.getDrawable() != null) {
                      next.setColorFilter(focusedColor);
                  }
                  if (more.getDrawable() != null) {
                      more.setColorFilter(focusedColor);
                  }
              }
          }
          else {
              view.setAlpha(dimAlpha);
              if(textView != null) {
                  textView.invalidate();
                  textView.setEllipsize(null);
                  textView.setTextColor(unfocusedColor);
              }
              if(icon != null)
                  icon.setColorFilter(unfocusedColor);
              if(prev != null)
                  prev.setColorFilter(unfocusedColor);
              if(next != null)
                  next.setColorFilter(unfocusedColor);
              if(more != null)
                  more.setColorFilter(unfocusedColor);
          }
      });
	    ViewUtils.applyFont(view);
      return new ViewHolder(view);
    }
    return null;
  }

  @Override
  public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
    final View view = viewHolder.view;
    
    if(clickListener != null) {
    	// Returning true consumes the long press, so no ordinary click follows it.
    	view.setOnLongClickListener(v -> {
    			clickListener.onCardAction(v, item);
    			return true;
    		});	
    }
    
    View header_container = view.findViewById(R.id.header_container);
    View dv = view.findViewById(R.id.delimeter);

	
    // A divider row with a header shows it at 0.4 alpha and unfocusable; without one, only the
    // delimiter shows.
    if(item instanceof LeanbackDividerRow) {
    	LeanbackDividerRow row = (LeanbackDividerRow)item;
			view.setFocusable(false);
		dv.setVisibility(View.VISIBLE);
    	header_container.setVisibility(View.GONE);
    	
    	if(row.getHeaderItem() != null) {
    		header_container.setVisibility(View.VISIBLE);
    		header_container.setAlpha(0.4f);
  			
  			ContentHeaderItem headerItem = (ContentHeaderItem) row.getHeaderItem();
    		final ImageView headerIcon = (ImageView) view.findViewById(R.id.header_icon);
    		// Here any icon id above -1 is shown, while page rows below need an id above 0.
    		if(headerItem.getIconId() > -1) {
        		headerIcon.setVisibility(View.VISIBLE);
        		headerIcon.setImageDrawable(AppCompatResources.getDrawable(view.getContext(), headerItem.getIconId()));
        	}
        	else
        		headerIcon.setVisibility(View.GONE);
               
    		final TextView headerLabel = (TextView) view.findViewById(R.id.header_label);
  			headerLabel.setText(headerItem.getName());
  			ViewUtils.applyFont(headerLabel);
    	}
    }
    else if(item instanceof DividerRow) {
			// Plain divider rows show only the delimiter and cannot take focus.
			view.setFocusable(false);
    	header_container.setVisibility(View.GONE);
		dv.setVisibility(View.VISIBLE);
    }
    else if(item instanceof PageRow) {
    	PageRow row = (PageRow)item;
    	ContentHeaderItem headerItem = (ContentHeaderItem) row.getHeaderItem();
    	// Views are reused across row types, so focusability and header and delimiter visibility
    	// are set again on every bind.
    	view.setFocusable(true);
			view.setFocusable(true);
			header_container.setVisibility(View.VISIBLE);
			dv.setVisibility(View.GONE);
			if(headerItem.showDelimiter) {				
				dv.setVisibility(View.VISIBLE);
			}
  		header_container.setAlpha(1f);
      // Reset before the checks below, so a reused view that was dimmed before starts from full
      // opacity.
      dimAlpha = 1.0f;

      // dim headers of sections that are not available
      if (((headerItem.getId() == 0L) && !MainRowsFragment.isAvailable(view.getContext())) ||
        (((headerItem.getId() == 50L) && !SettingsFragment.isAnySettingsEnabled(view.getContext()))) ||
        (headerItem.getId() == 60L && !SettingsFragment2.isAnyEnabled(view.getContext())) ||
        (headerItem.getId() == 70L && !SettingsRowsFragment.isSetting109Visible(view.getContext())) ||
        (headerItem.getId() == 71L && !SettingsRowsFragment.isSetting250Visible(view.getContext()))) {
        // Reached when header id 0, 50, 60, 70 or 71 belongs to a section that reports nothing
        // available.
        dimAlpha = 0.4f;
      }

      // Id 50 is also dimmed when Bluetooth is present but all seven listed items are disabled.
      if (headerItem.getId() == 50L && DeviceInfo.isBluetoothAvailable() &&
        !AppSettings.isItemEnabled(header_container.getContext(), 100L) &&
        !AppSettings.isItemEnabled(header_container.getContext(), 104L) &&
        !AppSettings.isItemEnabled(header_container.getContext(), 101L) &&
        !AppSettings.isItemEnabled(header_container.getContext(), 102L) &&
        !AppSettings.isItemEnabled(header_container.getContext(), 103L) &&
        !AppSettings.isItemEnabled(header_container.getContext(), 5L) &&
        !AppSettings.isItemEnabled(header_container.getContext(), 107L)) {
        dimAlpha = 0.4f;
      }
            
            // Applies the shared dimAlpha computed for this row.
            view.setAlpha(dimAlpha);
            
    	
		final TextView headerLabel = (TextView) view.findViewById(R.id.header_label);

      headerLabel.setText(headerItem.getName());
                
      if(headerItem.getIconId() == R.drawable.ic_menu_empty && headerItem.getPrevIconId() == R.drawable.ic_menu_empty &&
        headerItem.getNextIconId() == R.drawable.ic_menu_empty) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 0, 0, 0);
      }
		
		// The top delimiter is never shown for page rows.
		view.findViewById(R.id.delimeter_top).setVisibility(View.GONE);
		
		final ImageView icon = (ImageView) view.findViewById(R.id.header_icon);

		// Clearing the drawable when hidden matters: the focus listener tints only icons holding a
		// drawable, and the width check below tests drawables.
		if(headerItem.getIconId() > 0) {
  			icon.setVisibility(View.VISIBLE);
                  icon.setImageDrawable(AppCompatResources.getDrawable(view.getContext(), headerItem.getIconId()));
		}
		else {
  			icon.setVisibility(View.GONE);
                  icon.setImageDrawable(null);
		}
                            
	  final ImageView next = (ImageView) view.findViewById(R.id.header_icon_next);
		if(headerItem.getNextIconId() > 0) {
  			next.setVisibility(View.VISIBLE);
                  next.setImageDrawable(AppCompatResources.getDrawable(view.getContext(), headerItem.getNextIconId()));
		}
		else {
  			next.setVisibility(View.GONE);
                  next.setImageDrawable(null);
		}
            
                  final ImageView prev = (ImageView) view.findViewById(R.id.header_icon_prev);
            // prev starts visible; the checks below decide whether it or the header_prev view
            // shows.
            prev.setVisibility(View.VISIBLE);

                  if(headerItem.getPrevIconId() > 0)
                    prev.setImageDrawable(AppCompatResources.getDrawable(view.getContext(), headerItem.getPrevIconId()));
                  else
          prev.setImageDrawable(null);
                  
                  // When none of the three icons is set, meaning 0 or ic_menu_empty, prev is
                  // hidden as well.
                  if((headerItem.getPrevIconId() == R.drawable.ic_menu_empty || headerItem.getPrevIconId() == 0) &&
              	(headerItem.getIconId() == R.drawable.ic_menu_empty || headerItem.getIconId() == 0) &&
              	(headerItem.getNextIconId() == R.drawable.ic_menu_empty || headerItem.getNextIconId() == 0)) {
              	
              	prev.setVisibility(View.GONE);
                  }
                  else {
              	// If prev is empty and the main icon is empty or a triangle, header_prev shows in
              	// place of prev; otherwise prev shows and header_prev hides. E.g. prev 0 with icon
              	// ic_triangle_down shows header_prev.
              	if(((headerItem.getPrevIconId() == R.drawable.ic_menu_empty || headerItem.getPrevIconId() == 0) && 
                      ((headerItem.getIconId() == R.drawable.ic_menu_empty || headerItem.getIconId() == 0) || 
                      headerItem.getIconId() == R.drawable.ic_triangle_down || 
                      headerItem.getIconId() == R.drawable.ic_triangle_right))) {
                      
                      	view.findViewById(R.id.header_prev).setVisibility(View.VISIBLE);
                      	prev.setVisibility(View.GONE);
                  	}
                  	else {
                      	view.findViewById(R.id.header_prev).setVisibility(View.GONE);
                      	prev.setVisibility(View.VISIBLE);
                  	}
                  }
                  
                  // Only a more state of exactly 1 shows the more indicator.
                  if(headerItem.getMoreState() == 1)
                      view.findViewById(R.id.header_more).setVisibility(View.VISIBLE);
                  else
                      view.findViewById(R.id.header_more).setVisibility(View.GONE);
  			
  			int mWidth = 0;
  			
  			// The label gets the standard width when the next icon shows and the big width
  			// otherwise; if icon, prev and next all hold drawables, the big width applies anyway.
  			if(next.getVisibility() == View.VISIBLE)
  				mWidth = headerLabel.getContext().getResources().getDimensionPixelOffset(R.dimen.header_item_width);			
  			else
  				mWidth = headerLabel.getContext().getResources().getDimensionPixelOffset(R.dimen.header_item_width_big);
  			
  			if(icon.getDrawable() != null && prev.getDrawable() != null && next.getDrawable() != null)
  				mWidth = headerLabel.getContext().getResources().getDimensionPixelOffset(R.dimen.header_item_width_big);			
  			
  			headerLabel.getLayoutParams().width = mWidth;
  			headerLabel.setWidth(mWidth);
  				
  			headerLabel.invalidate();
  			
  			// An empty name collapses the header to 1 pixel high; other names restore
  			// WRAP_CONTENT.
  			if(headerItem.getName().isEmpty())
  				view.getLayoutParams().height = 1;
  			else if(view.getLayoutParams() != null)
  				view.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
    	}
	}

  @Override
  public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
  }

  @Override
  public void onSelectLevelChanged(ViewHolder vh) {

  }
}
