/*
 * Stores the set of enabled annotation tool ids in shared preferences as a semicolon-separated
 * string. load builds one disabled ActiveTool per known id from a static table. It then enables
 * the tools whose ids appear in the stored string, or in a fixed default set when nothing is
 * stored. save writes the enabled ids back in the same format and uses "-1" to record an empty
 * selection. Both load and save need the context from initialize, and cleanup clears it.
 */
package annotation.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.SparseBooleanArray;

import com.belrazo.binder.ui.pageview.annotation.tools.ToolsInteractor;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ToolsPreferenceInteractor implements ToolsInteractor {
    private static final String TAG = "c";

    private Context context;
    /**
     * Static, so it is shared by all instances. Each constructor call rewrites the same eleven
     * entries, ids 0 to 10, all true.
     */
    private static SparseBooleanArray enabledStates = new SparseBooleanArray();
    private List tools = new ArrayList();

    public ToolsPreferenceInteractor() {
        enabledStates.put(0,  true);
        enabledStates.put(1,  true);
        enabledStates.put(2,  true);
        enabledStates.put(3,  true);
        enabledStates.put(4,  true);
        enabledStates.put(5,  true);
        enabledStates.put(6,  true);
        enabledStates.put(7,  true);
        enabledStates.put(8,  true);
        enabledStates.put(9,  true);
        enabledStates.put(10, true);
    }

    @Override
    public void initialize(Context context) {
        this.context = context;
    }

    @Override
    public List load() {
        List tools = new ArrayList();

        ActiveTool tool = null;
        // Index i is also used as the key in get(i). That matches keyAt(i) only because the keys
        // are the contiguous ids 0 to 10. Every tool starts disabled.
        for(int i = 0; i < enabledStates.size(); i++) {
            if(enabledStates.get(i)) {
                tool = new ActiveTool(enabledStates.keyAt(i), false);
                tools.add(tool);
            }
        }

        String ids = null;
        // Mode 0 is Context.MODE_PRIVATE.
        SharedPreferences pref = this.context.getSharedPreferences("annotation_tools", 0);
        if(pref != null) {
            ids = pref.getString("ids", "");
            if(TextUtils.isEmpty(ids)) {
                // With no stored value, the defaults are ids 3, 2, 0, 1 and 4, which gives
                // "3;2;0;1;4;".
                StringBuffer idsBuffer = new StringBuffer();
                idsBuffer.append(3);
                idsBuffer.append(";");
                idsBuffer.append(2);
                idsBuffer.append(";");
                idsBuffer.append(0);
                idsBuffer.append(";");
                idsBuffer.append(1);
                idsBuffer.append(";");
                idsBuffer.append(4);
                idsBuffer.append(";");
                ids = idsBuffer.toString();
            }

            // Update enabled state from prefs
            String[] idArray = ids.split(";");
            if(idArray.length > 0) {
                for(String arrayId : idArray) {
                    Iterator repeatedTool = tools.iterator();

                    while(repeatedTool.hasNext()) {
                        ActiveTool candidate = (ActiveTool)repeatedTool.next();
                        if(candidate.getId() == Integer.valueOf(arrayId).intValue()) {
                            candidate.setEnabled(true);
                            break;
                        }
                    }
                }
            }
        }

        return tools;
    }

    @Override
    public void save(List tools) {
        SharedPreferences pref = this.context.getSharedPreferences("annotation_tools", 0);
        if(pref != null && tools != null) {
            SharedPreferences.Editor prefEditor = pref.edit();
            StringBuffer idsBuffer = new StringBuffer();
            Iterator iterator = tools.iterator();

            while(iterator.hasNext()) {
                ActiveTool tool = (ActiveTool)iterator.next();
                // Only enabled tools are written; the fragment's saveSelection already passes only
                // enabled ones.
                if(tool.isEnabled()) {
                    idsBuffer.append(tool.getId());
                    idsBuffer.append(";");
                }
            }

            Log.d(TAG, "save(), ids = " + idsBuffer);
            // Store "-1" for an empty list so that load() does not fall back to the defaults
            if(tools.isEmpty()) {
                idsBuffer.append(-1);
            }
            prefEditor.putString("ids", idsBuffer.toString());
            // commit writes to storage synchronously before it returns.
            prefEditor.commit();
        }
    }

    @Override
    public void cleanup() {
        this.context = null;
    }
}
