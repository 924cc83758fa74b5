/*
 * Starts the custom button screen with a position and wires its views once the layout is set.
 * onCreate registers the activity on its own notifier, reads the extras and injects the service,
 * all before super.onCreate. The later setContentView then fires the notifier, so onViewChanged
 * binds the color pad and name field and calls init() only after super.onCreate has run. The
 * intent builder stores the position under the same key that injectExtras_ reads back.
 */
package de.garlavia.leitz;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.EditText;

import de.garlavia.leitz.communication.LampOrganizerService_;
import de.garlavia.leitz.view.DragView;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that sets the content view and options menu, reads the position extra, injects the
 * service and views and runs init(); start it through intent(Context).
 */
public final class CustomButtonActivity_
    extends CustomButtonActivity
    implements HasViews, OnViewChangedListener
{

    public static final String POSITION_EXTRA = "position";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Runs after the notifier is restored, but this activity stays registered on
        // onViewChangedNotifier_, which the setContentView override notifies.
        setContentView(R.layout.activity_button);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
        lampOrganizerService = LampOrganizerService_.getInstance_(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static CustomButtonActivity_.IntentBuilder_ intent(Context context) {
        return new CustomButtonActivity_.IntentBuilder_(context);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast; an id that is not in the layout yields null, and the casts in
        // onViewChanged pass that null on.
        return ((T) super.findViewById(id));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.settings_menu, menu);
        // Returns the superclass result, so whether the menu is shown is still decided there.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        dragView = ((DragView) hasViews.internalFindViewById(R.id.colorPad));
        nameField = ((EditText) hasViews.internalFindViewById(R.id.button_title));
        init();
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            // Without the extra, position keeps its field's initial value.
            if (extras_.containsKey(POSITION_EXTRA)) {
                position = extras_.getInt(POSITION_EXTRA);
            }
        }
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<CustomButtonActivity_.IntentBuilder_>
    {


        public IntentBuilder_(Context context) {
            super(context, CustomButtonActivity_.class);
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

        public CustomButtonActivity_.IntentBuilder_ position(int position) {
            // Stores the int under POSITION_EXTRA; for example, position(2) puts 2 under
            // "position".
            return super.extra(POSITION_EXTRA, position);
        }

    }

}
