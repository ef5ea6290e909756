/*
 * Card view for one recommended app: the constructor inflates its layout and caches the child
 * views. bind fills them from an item's appInfo, loads the icon and favicon through
 * ImageLoaderManager, and shows a badge, an install marker and download progress from the app's
 * current state.
 */
package app.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import androidx.appcompat.content.res.AppCompatResources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import team.halvatv.android.stb.atvcenter.daily.R;

public class RecommendedAppCard extends MarqueeCardView
{
    public ImageView icon;
    public ViewGroup badgeContainer;
    public View progressView;
    public ImageView favicon;
    public View downloadView;
    public TextView title;
    public float aspectRatio = 1.61F;
    public Drawable operatorIcon;
    public Drawable userIcon;
    public int cardWidth;

    public RecommendedAppCard(Context context)
    {
        super(context);
        initView();
        setFocusable(true);
        this.operatorIcon = AppCompatResources.getDrawable(context, R.drawable.ic_menu_apps_operator);
        this.userIcon = AppCompatResources.getDrawable(context, R.drawable.ic_menu_apps_user);
        // Width passed to the badge: the half-height dimension times aspectRatio, truncated, e.g.
        // 100 px gives 161.
        cardWidth = ((int) (context.getResources().getDimensionPixelSize(R.dimen.card_app_height_half) * aspectRatio));
    }

    public void initView()
    {
        setCardType(2);
        setInfoVisibility(0);
        LayoutInflater.from(getContext()).inflate(R.layout.card_app_recomended, this);

        this.icon = ((ImageView)findViewById(R.id.icon));
        this.favicon = ((ImageView)findViewById(R.id.favicon));
        this.title = ((TextView)findViewById(R.id.title));
        badgeContainer = ((ViewGroup)findViewById(R.id.badge_container));
        this.downloadView = findViewById(R.id.download);
        this.progressView = findViewById(R.id.progress_download);
        // Hidden until bind finds the app's download in progress.
        progressView.setVisibility(View.GONE);
        FontApplier.applyTitleFont(this.title);
        setupMarquee(this.title, (View)this.title.getParent());
        setupDefaults();
    }

    public void bind(RecommendedAppItem item)
    {
        Context context = getContext();
        // Highlighted apps get the operator drawable, others the user drawable. The favicon view
        // is shown only when a favicon URL exists, and that URL is then loaded into it.
        favicon.setImageDrawable(item.appInfo.highlighted ? operatorIcon : userIcon);
        if(!TextUtils.isEmpty(item.appInfo.faviconUrl)) {
            favicon.setVisibility(View.VISIBLE);
            ImageLoaderManager.getInstance().load(favicon, item.appInfo.faviconUrl);
        }
        else {
            favicon.setVisibility(View.GONE);
        }
        // Clearing first keeps a reused card from showing the previous app's icon until the new
        // one loads.
        icon.setImageDrawable(null);
        ImageLoaderManager.getInstance().load(icon, item.appInfo.iconUrl);
        title.setText(item.appInfo.title);

        // A badge text produces a Badge sized to cardWidth inside badgeContainer; without one the
        // container is emptied, so a reused card loses an earlier badge.
        if (!TextUtils.isEmpty(item.appInfo.badge))
        {
            Badge badge = new Badge(item.appInfo.badge);
            badge.attachTo(context, cardWidth, badgeContainer);
        }
        else
            badgeContainer.removeAllViews();
        // The download marker shows only for apps not yet installed, and the progress view only
        // while the app's download URL is downloading.
        downloadView.setVisibility(PackageUtils.isPackageInstalled(context, item.appInfo.packageName) ? View.GONE : View.VISIBLE);
        progressView.setVisibility(DownloadLiveData.isDownloading(item.appInfo.downloadUrl) ? View.VISIBLE : View.GONE);
    }
}
