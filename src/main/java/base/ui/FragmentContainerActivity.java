/*
 * On first creation the fragment is built by reflection from the Intent's class name and added to
 * a container made in code. After recreation the fragment manager has already restored it, so it
 * is only looked up by the container id. Back presses go to the fragment first, and the screen
 * closes only when the fragment agrees.
 */
package base.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.FrameLayout;

import java.lang.reflect.Method;

import com.elnoren.mobile.R;

import app.base.BaseFragment;
import app.core.base.message.MessageActivity;

/**
 * The one screen that shows a fragment page (the note detail among them): it creates the fragment
 * named in its Intent from the arguments Bundle, hands it back presses and, when it closes, sets
 * the fragment's result intent as its own result.
 */
public class FragmentContainerActivity extends MessageActivity {
    public static final String EXTRA_FRAGMENT = "fragment";
    public static final String EXTRA_ARGS = "args";

    private BaseFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        // The container needs a fixed id so the restored fragment can be found by it after
        // recreation.
        container.setId(R.id.fragment_container);
        setContentView(container);
        // Adding the fragment again when state is restored would put a second copy over the one
        // the fragment manager restored.
        if (savedInstanceState == null) {
            fragment = (BaseFragment) create(getIntent().getStringExtra(EXTRA_FRAGMENT),
                    getIntent().getBundleExtra(EXTRA_ARGS));
            getSupportFragmentManager().beginTransaction().add(container.getId(), fragment).commit();
        } else {
            fragment = (BaseFragment) getSupportFragmentManager().findFragmentById(container.getId());
        }
    }

    /** The fragment's own newInstance(Bundle) where it has one, else a new instance with the arguments. */
    private Fragment create(String name, Bundle args) {
        try {
            Class<?> type = Class.forName(name);
            try {
                // getMethod finds public methods only; a class without a public
                // newInstance(Bundle) falls through to instantiate, which needs a public
                // no-argument constructor.
                Method newInstance = type.getMethod("newInstance", Bundle.class);
                return (Fragment) newInstance.invoke(null, args);
            } catch (NoSuchMethodException e) {
                return Fragment.instantiate(this, name, args);
            }
        } catch (ReflectiveOperationException e) {
            // A missing class and a failing newInstance both end here as an
            // IllegalArgumentException that names the class.
            throw new IllegalArgumentException("cannot create " + name, e);
        }
    }

    @Override
    public void onBackPressed() {
        // A fragment that returns false has handled the press itself, and the screen stays open.
        if (fragment == null || fragment.onBackPressed()) {
            Intent result = fragment == null ? null : fragment.getResultIntent();
            if (result != null) {
                setResult(RESULT_OK, result);
            }
            finish();
        }
    }
}
