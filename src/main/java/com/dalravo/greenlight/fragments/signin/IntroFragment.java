/*
 * Shows one intro page with a title and body text. newInstance stores both values in fields and in
 * the fragment arguments. onViewCreated reads them back from the arguments, styles the two text
 * views and fills them in.
 */
package com.dalravo.greenlight.fragments.signin;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalravo.greenlight.R;
import com.dalravo.greenlight.fragments.BaseFragment;
import com.dalravo.greenlight.views.font_views.FontTextView;

public class IntroFragment extends BaseFragment {
    private String title;
    private String content;

    /**
     * Keys shared by newInstance and onViewCreated; both sides must use the same strings.
     */
    private static final String ARG_TITLE = "title";
    private static final String ARG_CONTENT = "content";

    private FontTextView tvContent;
    private FontTextView tvTitle;

    public IntroFragment() {

        // Required empty public constructor
    }

    public static IntroFragment newInstance(String title, String content) {
        IntroFragment intro = new IntroFragment();
        // The values are held in the arguments, so a fragment recreated by the system through
        // the empty constructor keeps them.
        intro.title = title;
        intro.content = content;
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_CONTENT, content);
        intro.setArguments(args);
        return intro;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_intro, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tvContent = (FontTextView) view.findViewById(R.id.tvContent);
        tvTitle = (FontTextView) view.findViewById(R.id.tvTitle);
        // Values from the arguments replace the fields, which matters when the system recreates
        // the fragment and the fields start out null.
        if (getArguments() != null) {
            title = getArguments().getString(ARG_TITLE);
            content = getArguments().getString(ARG_CONTENT);
        }

        // With both strings empty, the views keep their layout defaults and are not styled; if
        // only one is empty, both are still set, so that view shows nothing.
        if (TextUtils.isEmpty(title) && TextUtils.isEmpty(content)) {
            return;
        }
        tvTitle.setBold(true);
        tvTitle.setSpacing(0.1F);
        tvContent.setSpacing(0.12F);
        tvTitle.setText(title);
        tvContent.setText(content);
    }

}
