/*
 * Lists the binder's documents that wait on the current user and keeps that list current while the
 * fragment lives. onCreate turns the "UserBinderVO" argument into a binder holding only its id,
 * and creates a signature-file interactor for it. onViewCreated builds the adapter and runs
 * loadDocuments, and every create, update or delete callback runs it again. Each run replaces the
 * adapter's whole content with the waitingForMe filter of the files it receives. onDestroy
 * releases the interactor, which turns later loads into no-ops.
 */
package app.signing;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractor;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.util.Log;

import org.parceler.Parcels;

import java.util.ArrayList;
import java.util.List;

/**
 * The documents of a binder that wait for the current user's signature (sign status 20 with the
 * user as current signee), opened from the chat's pending-documents banner. A tap opens the
 * document to sign.
 */
public class SignDocListFragment extends MXFragment implements SimpleBarConfigurationFactory, View.OnClickListener {
    private static final String TAG = "SignDocListFragment";

    /**
     * Holds only an object id; stays null when no view object arrives in the arguments, and then a
     * row tap does nothing.
     */
    private BinderObject binder;
    /**
     * Null without arguments and after onDestroy; loadDocuments checks it before every use.
     */
    private BinderFileFolderInteractor interactor;
    /**
     * Created in onViewCreated, so a callback that fires earlier finds it null and is ignored in
     * onCompleted.
     */
    private ArrayAdapter<SignatureFile> adapter;
    private TextView emptyView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UserBinderVO vo = null;
        // Without arguments vo stays null, no interactor is made, and the list only ever shows its
        // empty view.
        if (getArguments() != null) {
            vo = Parcels.unwrap(getArguments().getParcelable("UserBinderVO"));
        }
        if (vo != null) {
            binder = new BinderObject();
            binder.setObjectId(vo.toUserBinder().getBinderId());
            interactor = new BinderFileFolderInteractorImpl();
            // A file signed, declined or sent meanwhile joins or leaves the list.
            interactor.init(binder, null, new BinderFileFolderInteractor.OnSignatureFileCallback() {
                @Override
                public void onSignatureFilesCreated(List<SignatureFile> list) {
                    loadDocuments();
                }

                @Override
                public void onSignatureFilesUpdated(List<SignatureFile> list) {
                    loadDocuments();
                }

                @Override
                public void onSignatureFilesDeleted(List<SignatureFile> list) {
                    loadDocuments();
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sign_doc_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ListView listView = (ListView) view.findViewById(R.id.list_sign_docs);
        emptyView = (TextView) view.findViewById(R.id.tv_empty);
        // Each row inflates item_sign_doc, and getView writes the file's getName into tv_name, so
        // the text never depends on toString.
        adapter = new ArrayAdapter<SignatureFile>(getContext(), R.layout.item_sign_doc, R.id.tv_name) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                TextView name = (TextView) row.findViewById(R.id.tv_name);
                name.setText(getItem(position).getName());
                return row;
            }
        };
        listView.setAdapter(adapter);
        // The empty view is shown whenever the adapter has no rows, both before the first load
        // completes and when nothing waits for the user.
        listView.setEmptyView(emptyView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                SignatureFile file = adapter.getItem(position);
                if (file != null && binder != null) {
                    Navigator.navigateToSignAtFile(getActivity(), binder, file, false);
                }
            }
        });
        // First load, now that the adapter exists to receive the result.
        loadDocuments();
    }

    private void loadDocuments() {
        if (interactor == null) {
            return;
        }
        // Every call issues a new subscription request, and each completion replaces the list
        // rather than merging into it.
        interactor.subscribeSignatureFiles(new Interactor.Callback<List<SignatureFile>>() {
            @Override
            public void onCompleted(List<SignatureFile> files) {
                if (adapter == null) {
                    return;
                }
                // With change notifications paused, clear and addAll cause one redraw at
                // notifyDataSetChanged instead of two, so the empty view does not flash between
                // them.
                adapter.setNotifyOnChange(false);
                adapter.clear();
                adapter.addAll(waitingForMe(files));
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "subscribeSignatureFiles(), errorCode={}, message={}", errorCode, message);
                showError(message);
            }
        });
    }

    /**
     * Files in signing (status 20) whose current signee is the user, as the chat banner counts them.
     */
    static List<SignatureFile> waitingForMe(List<SignatureFile> files) {
        // Always returns a new list and never null; a null input gives an empty list.
        List<SignatureFile> result = new ArrayList<>();
        if (files == null) {
            return result;
        }
        for (SignatureFile sf : files) {
            // Null entries, null signees and null actors are skipped instead of throwing; for
            // example, a status-20 file whose signee actor reports isMyself false is also left
            // out.
            if (sf != null && sf.getSignStatus() == 20 && sf.getCurrentSignee() != null
                    && sf.getCurrentSignee().getActor() != null
                    && sf.getCurrentSignee().getActor().isMyself()) {
                result.add(sf);
            }
        }
        return result;
    }

    @Override
    public void onDestroy() {
        if (interactor != null) {
            interactor.cleanup();
            // Nulling the field makes callbacks that arrive after destruction return early in
            // loadDocuments.
            interactor = null;
        }
        super.onDestroy();
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean root) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionBar) {
                actionBar.setTitle(R.string.Documents_to_Sign);
                actionBar.showBackButton(R.string.Back);
            }
        };
    }

    @Override
    public void onClick(View v) {
        // Only the bar's left text button is handled; any other view id is ignored.
        if (v.getId() == R.id.btn_left_text) {
            UIDevice.destroyAdaptiveUI(getActivity());
        }
    }
}
