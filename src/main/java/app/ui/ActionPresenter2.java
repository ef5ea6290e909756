/*
 * Binds leanback Action items into views inflated from a caller-supplied layout. Each item shows
 * its icon and first label, and its button gets an accessibility description. ActionViewHolder
 * looks up the icon, label and button views once. The label starts fully transparent, fades in
 * while the button has focus and fades out when focus leaves. onUnbindViewHolder clears what
 * onBindViewHolder set, so a recycled holder keeps no stale icon, text or description.
 */
package app.ui;

import android.os.Build;
import androidx.leanback.widget.Action;
import androidx.leanback.widget.Presenter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.work.R;

public class ActionPresenter2
  extends Presenter
{
  /**
   * Layout resource inflated for every holder; it must contain the icon, label and button ids that
   * ActionViewHolder looks up.
   */
  public int layoutId;
  
  public ActionPresenter2(int layoutId)
  {
    this.layoutId = layoutId;
  }
  
  public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item)
  {
    Action action = (Action)item;
    ActionViewHolder actionViewHolder = (ActionViewHolder)viewHolder;
    actionViewHolder.icon.setImageDrawable(action.getIcon());
    TextView labelView = actionViewHolder.label;
    if (labelView != null) {
      labelView.setText(action.getLabel1().toString());
    } else {
      labelView.setText(null);
    }
    CharSequence description;
    // The description falls back to label1 when label2 is null or empty, e.g. label1 Play with an
    // empty label2 gives Play.
    if (TextUtils.isEmpty(action.getLabel2())) {
      description = action.getLabel1();
    } else {
      description = action.getLabel2();
    }
    // Only a changed description is set and announced, so rebinding the same action does not send
    // the accessibility event again.
    if (!TextUtils.equals(actionViewHolder.button.getContentDescription(), description))
    {
      actionViewHolder.button.setContentDescription(description);
      actionViewHolder.button.sendAccessibilityEvent(32768);
    }
  }
  
  public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent)
  {
    View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
    return new ActionViewHolder(view);
  }
  
  public void onUnbindViewHolder(Presenter.ViewHolder viewHolder)
  {
    ActionViewHolder actionViewHolder = (ActionViewHolder)viewHolder;
    actionViewHolder.icon.setImageDrawable(null);
    TextView labelView = actionViewHolder.label;
    if (labelView != null) {
      labelView.setText(null);
    }
    actionViewHolder.button.setContentDescription(null);
  }
  
  public void setOnClickListener(Presenter.ViewHolder viewHolder, View.OnClickListener listener)
  {
    ((ActionViewHolder)viewHolder).button.setOnClickListener(listener);
  }
  
  public static class ActionViewHolder
    extends Presenter.ViewHolder
  {
    public ImageView icon;
    public TextView label;
    public View button;
    
    public ActionViewHolder(View view)
    {
      super(view);
      icon = ((ImageView)view.findViewById(R.id.icon));
      label = ((TextView)view.findViewById(androidx.leanback.app.R.id.label));
      button = view.findViewById(com.google.android.gms.R.id.button);
      FontApplier.applyDefaultFont(label);
      // Hidden at creation; the focus listener below is the only code here that changes its alpha.
      label.setAlpha(0.0F);
      button.setOnFocusChangeListener(new View.OnFocusChangeListener()
      {
        public void onFocusChange(View focusedView, boolean hasFocus)
        {
          if (hasFocus)
          {
            // From API 21 the animator's default duration is used; older versions get an explicit
            // 200 ms.
            if (Build.VERSION.SDK_INT >= 21) {
              label.animate().alpha(1.0F).start();
            } else {
              label.animate().alpha(1.0F).setDuration(200L).start();
            }
          }
          else if (Build.VERSION.SDK_INT >= 21) {
            label.animate().alpha(0.0F).start();
          } else {
            label.animate().alpha(0.0F).setDuration(200L).start();
          }
        }
      });
    }
  }
}
