package app.signing;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.common.Navigator;

/**
 * Result screen after an anonymous sign or decline. The arguments pick the decline variant, and
 * login state picks the button text and target.
 */
public class AnonymousSignSuccessFragment extends MXFragment implements View.OnClickListener {
    private Button createAccountButton;
    private RelativeLayout tipsLayout;
    private TextView tipsText;
    private TextView tipsDetail;
    private TextView signResult;
    private TextView haveAccountText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.layout_anonymous_sign_success, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        createAccountButton = (Button) mRootView.findViewById(R.id.btn_create_account);
        createAccountButton.setOnClickListener(this);
        tipsLayout = (RelativeLayout) mRootView.findViewById(R.id.layout_tips);
        tipsText = (TextView) mRootView.findViewById(R.id.text_tips);
        tipsDetail = (TextView) mRootView.findViewById(R.id.tx_tips);
        signResult = (TextView) mRootView.findViewById(R.id.tx_sign_result);
        haveAccountText = (TextView) mRootView.findViewById(R.id.tx_have_account);
        // Built before the login check. When logged in, haveAccountText is hidden afterwards, so
        // the link is set up but never seen.
        setupLoginLink();
        Bundle bundle = getArguments();
        if (null != bundle) {
            // true, as set by DeclineSignFragment.declineSignSuccess, switches to the decline
            // wording and danger color. Absent or false keeps the layout's own texts.
            boolean isSignOrDecline = getArguments().getBoolean("key_sign_or_decline", false);
            if (isSignOrDecline) {
                // Removes the compound drawables the layout gave the tip, so the decline text
                // shows without them.
                tipsDetail.setCompoundDrawables(null, null, null, null);
                tipsLayout.setBackgroundResource(R.color.mxColorDanger);
                tipsDetail.setText(getResources().getString(R.string.You_declined_to_sign_this_document));
                signResult.setText(getResources().getString(R.string.We_will_notify_the_sender));
            }
        }
        // Checked after the decline branch and touching other views, so a logged-in decline gets
        // both changes.
        if (ApplicationDelegate.isLoggedIn()) {
            haveAccountText.setVisibility(View.GONE);
            createAccountButton.setText(getResources().getString(R.string.Go_to_belrazo));
            String hint = String.format(getResources().getString(R.string.You_are_logged_in_as_x),
                    MyProfileInteractorImpl.getInstance().getCurrentUser().getName());
            tipsText.setText(hint);
        }
    }

    private void setupLoginLink() {
        String allText = getResources().getString(R.string.have_an_account_log_in_here);
        final String linkText = getResources().getString(R.string.Log_in_here);
        SpannableStringBuilder handleSSB = new SpannableStringBuilder(allText);
        // If the localized text lacks the link text, it is shown plain with no link. indexOf uses
        // the first match. With "Have an account? Log in here" the span would cover 17 to 28.
        if (allText.indexOf(linkText) != -1) {
            ForegroundColorSpan linkColor = new ForegroundColorSpan(getResources().getColor(R.color.colorPrimary));
            handleSSB.setSpan(linkColor, allText.indexOf(linkText), allText.indexOf(linkText) +
                    linkText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Without LinkMovementMethod the ClickableSpan gets no taps.
            haveAccountText.setMovementMethod(LinkMovementMethod.getInstance());
            LoginLinkSpan span = new LoginLinkSpan() {
                @Override
                public void onClick(View widget) {
                    Intent intent = new Intent();
                    // Same navigator as the sign-up button; the extra key chooses log-in rather
                    // than sign-up.
                    intent.putExtra("key_to_log_in", true);
                    Navigator.navigateToLoginAfterSignedOut(getActivity(), intent);
                }
            };
            handleSSB.setSpan(span, allText.indexOf(linkText), allText.indexOf(linkText) +
                    linkText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        haveAccountText.setText(handleSSB);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_create_account) {
            // Login state is read at click time, not taken from onViewCreated.
            if (ApplicationDelegate.isLoggedIn()) {
                Navigator.navigateToTimeline(getActivity(), null);
            } else {
                Intent signUpIntent = new Intent();
                signUpIntent.putExtra("key_to_sign_up", true);
                Navigator.navigateToLoginAfterSignedOut(getActivity(), signUpIntent);
            }
        }
    }

    // Link span drawn in the primary color without underline.
    private abstract class LoginLinkSpan extends ClickableSpan {
        /**
         * Explicit outer reference used for resources in updateDrawState.
         */
        final AnonymousSignSuccessFragment fragment = AnonymousSignSuccessFragment.this;

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(fragment.getResources().getColor(R.color.colorPrimary));
            ds.setUnderlineText(false);
        }
    }
}
