/*
 * Opens a search screen limited to one binder object. createIntent packs the object's item id and
 * object id into a Parcels-wrapped BinderObjectVO under the "entity" extra. onCreate then copies
 * every launch extra into the arguments of a BinderSearchFragment placed in content_frame. The
 * fragment is built only when none is attached yet, so after a configuration change the one the
 * fragment manager restored is reused.
 */
package com.belrazo.binder.ui.search.binder;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.ui.base.MXActivity;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.vo.BinderObjectVO;

import app.search.BinderSearchFragment;

import org.parceler.Parcels;

public class BinderSearchActivity extends MXActivity {

    /**
     * Only the two ids go into the value object, not the whole entity.
     */
    public static Intent createIntent(Context context, BinderObject binderObject) {
        // The target activity class comes from Navigator rather than being named here.
        Intent intent = new Intent(context, Navigator.getActivity(Navigator.BINDER_SEARCH_ACTIVITY));
        BinderObjectVO vo = new BinderObjectVO();
        vo.setItemId(binderObject.getId());
        vo.setObjectId(binderObject.getObjectId());
        intent.putExtra("entity", Parcels.wrap(vo));
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search);

        BinderSearchFragment fragment = (BinderSearchFragment) getSupportFragmentManager()
                .findFragmentById(R.id.content_frame);
        // A null result means first creation; adding a fragment on every recreation would stack
        // duplicates.
        if (fragment == null) {
            // Create the search fragment, pass the launch extras to it and add it to the activity.
            Bundle args = null;
            Intent intent = getIntent();
            // Without a launch intent, args stays null and the fragment gets no arguments.
            if (intent != null) {
                args = new Bundle();
                args.putAll(intent.getExtras());
            }
            fragment = new BinderSearchFragment();
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content_frame, fragment)
                    .commit();
        }
    }
}
