package com.belrazo.binder.ui.call.uc.dialpad;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.belrazo.binder.R;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.vo.UserContactSearchItem;
import com.belrazo.binder.ui.base.MXActivity;
import com.belrazo.binder.ui.call.ContactsSearchApi;

import java.util.List;

/**
 * The callee picker that Navigator.selectCallee and selectBelrazoCallee start for result 121: the
 * user's contacts that have a number, each row drawn as the dialpad's match list draws it. A row's
 * tap finishes with RESULT_OK and its number as "selected_contact_number"; Back hands back nothing.
 */
public class SelectCalleeActivity extends MXActivity implements AdapterView.OnItemClickListener {

    private DialpadChooserAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_callee);
        setTitle(R.string.Contacts);
        adapter = new DialpadChooserAdapter(this);
        ListView list = (ListView) findViewById(R.id.list_callees);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        // an empty search finds every contact, each of its numbers matched
        ContactsSearchApi.getInstance().search("", new Interactor.Callback<List<UserContactSearchItem>>() {
            @Override
            public void onCompleted(List<UserContactSearchItem> items) {
                for (UserContactSearchItem item : items) {
                    if (numberOf(item) != null) {
                        adapter.add(item);
                    }
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Toast.makeText(SelectCalleeActivity.this, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent data = new Intent();
        data.putExtra("selected_contact_number", numberOf(adapter.getItem(position)));
        setResult(RESULT_OK, data);
        finish();
    }

    /** The number the row shows, in the adapter's order, or null. */
    private static String numberOf(UserContactSearchItem item) {
        if (item.isPhoneNumMatched()) {
            return item.getPhoneNum();
        } else if (item.isExtPhoneNumMatched()) {
            return item.getExtPhoneNum();
        }
        return item.isWorkPhoneNumMatched() ? item.getWorkPhoneNum() : null;
    }
}
