/*
 * Highlights mentions of the current user in a text. Each occurrence of "@" followed by the user's
 * full name, first name or any of their team names gets a branding-coloured background and white
 * text. All match positions are collected first, then every span is applied to the same builder,
 * which is returned.
 */
package com.belrazo.binder.ui.util;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.Me;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.branding.OrgBranding;

import java.util.ArrayList;
import java.util.List;

public class MentionUtil {

    public static SpannableStringBuilder wrapText(CharSequence charSequence) {
        SpannableStringBuilder builder = new SpannableStringBuilder(charSequence);
        return wrapText(builder);
    }

    /**
     * Mutates and returns the given builder. Overlapping matches, such as a first name inside the
     * full name, get separate spans over the same characters.
     */
    public static SpannableStringBuilder wrapText(SpannableStringBuilder builder) {
        int count = 0;

        List<Integer> startList = new ArrayList<>();
        List<Integer> endList = new ArrayList<>();

        int start;
        int end;
        String text = builder.toString();
        Me me = MyProfileInteractorImpl.getInstance().getCurrentUser();
        String findText = "@" + me.getName();
        int totalCount = 0;
        // Each pass finds the next match in the shrinking remainder. For example, with "@Ann"
        // (length 4) in "hi @Ann and @Ann", the first pass records [3,7], sets totalCount to 7 and
        // keeps " and @Ann"; the second finds start 5 and records [12,16].
        while (text.contains(findText)) {
            start = text.indexOf(findText);
            startList.add(start + totalCount);

            end = start + findText.length();
            endList.add(end + totalCount);
            // end is measured within the already shortened text, so adding it keeps totalCount
            // equal to the remainder's offset in the original.
            totalCount += end;
            count++;
            text = text.substring(end);
        }

        // check we have first name mention
        text = builder.toString();
        findText = "@" + me.getFirstName();
        totalCount = 0;
        while (text.contains(findText)) {
            start = text.indexOf(findText);
            startList.add(start + totalCount);

            end = start + findText.length();
            endList.add(end + totalCount);
            totalCount += end;
            count++;
            text = text.substring(end);
        }

        // check we have team name mention
        List<UserTeam> teams = me.getTeams();
        // Each team search restarts from the full text with the offset reset to 0.
        for (UserTeam team : teams) {
            text = builder.toString();
            findText = "@" + team.getName();
            totalCount = 0;
            while (text.contains(findText)) {
                start = text.indexOf(findText);
                startList.add(start + totalCount);

                end = start + findText.length();
                endList.add(end + totalCount);
                totalCount += end;
                count++;
                text = text.substring(end);
            }
        }

        // startList and endList grow together, so index i pairs the start and end of the same
        // match, and count equals their size.
        for (int i = 0; i < count; i++) {
            builder.setSpan(new BackgroundColorSpan(OrgBranding.getInstance().getBrandingColor()), startList.get(i), endList.get(i),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new ForegroundColorSpan(ApplicationDelegate.getColor(R.color.white)),
                    startList.get(i), endList.get(i), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return builder;
    }
}
