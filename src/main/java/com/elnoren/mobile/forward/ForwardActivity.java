/*
 * Shows the resource passed in under CollectFolderHelper.EXTRA_RESOURCE and asks
 * CollectStateHelper for its collect state, with a callback that holds this activity and the
 * resource. forwardNewResource then returns the collected copy to the caller and closes the
 * screen.
 */
package com.elnoren.mobile.forward;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.Resource;

import core.app.module.collect.CollectFolderHelper;
import core.app.module.collect.CollectStateHelper;

/**
 * Forwards a resource: it is first collected into one of the user's folders, and the collected
 * copy is what is forwarded, handed back to the caller as this activity's result.
 */
public class ForwardActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forward);
        // The extra is required: without it, reading the title below throws.
        Resource resource = getIntent().getParcelableExtra(CollectFolderHelper.EXTRA_RESOURCE);
        ((TextView) findViewById(R.id.tv_title)).setText(resource.getTitle());
        CollectStateHelper.getCollectState(resource, new ForwardCollectCallback(this, resource));
    }

    public static void forwardNewResource(ForwardActivity activity, Resource resource, Resource newResource) {
        // The new resource goes back under the same key the resource came in on, so the caller
        // reads the result the way it wrote the request.
        activity.setResult(RESULT_OK, new Intent().putExtra(CollectFolderHelper.EXTRA_RESOURCE, newResource));
        activity.finish();
    }
}
