/*
 * Opens the imprint screen, optionally with an int support value taken from the starting intent,
 * and binds its web view. onCreate registers the activity on its own notifier and reads the extras
 * before super.onCreate, then sets the layout. The layout's notification binds mWebView and runs
 * init(), so init() sees both support and the web view.
 */
package de.garlavia.leitz;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.webkit.WebView;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that sets the content view, reads the "support" extra, binds the web view and runs
 * init(); start it through intent(Context).
 */
public final class ImprintActivity_
    extends ImprintActivity
    implements HasViews, OnViewChangedListener
{

    public static final String SUPPORT_EXTRA = "support";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Triggers onViewChanged through the setContentView override; mWebView is bound only after
        // this call.
        setContentView(R.layout.activity_imprint);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ImprintActivity_.IntentBuilder_ intent(Context context) {
        return new ImprintActivity_.IntentBuilder_(context);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) super.findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mWebView = ((WebView) hasViews.internalFindViewById(R.id.web_view));
        init();
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            // support is set only when the key is present; otherwise the field keeps its initial
            // value.
            if (extras_.containsKey(SUPPORT_EXTRA)) {
                support = extras_.getInt(SUPPORT_EXTRA);
            }
        }
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<ImprintActivity_.IntentBuilder_>
    {


        public IntentBuilder_(Context context) {
            super(context, ImprintActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Only an Activity can receive a result; from any other Context the intent is started
            // plainly and requestCode is unused.
            if (context instanceof Activity) {
                ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
            return new PostActivityStarter(context);
        }

        public ImprintActivity_.IntentBuilder_ support(int support) {
            // Pairs with injectExtras_, which reads the same SUPPORT_EXTRA key back as an int.
            return super.extra(SUPPORT_EXTRA, support);
        }

    }

}
