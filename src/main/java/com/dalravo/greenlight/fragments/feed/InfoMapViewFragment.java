/*
 * Shows one dispensary as a compact card inside the map screen's pager. It inflates the shared
 * dispensary item layout, hides its image, divider and next arrow, and centres what remains. It
 * then fills in the unescaped name, an HTML status built from the opening time, and an HTML
 * distance measured from the current search point. Tapping the card asks the hosting HomeActivity
 * to push a FeedProfileFragment for the same dispensary, unless one is already current.
 */
package com.dalravo.greenlight.fragments.feed;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalravo.greenlight.R;
import com.dalravo.greenlight.activities.HomeActivity;
import com.dalravo.greenlight.fragments.FeedProfile.FeedProfileFragment;
import com.dalravo.greenlight.objects.Dispensary;
import com.dalravo.greenlight.objects.OpenTime;
import com.dalravo.greenlight.utils.CommonMethod;
import com.dalravo.greenlight.utils.StringUtil;

import org.apache.commons.lang.StringEscapeUtils;

public class InfoMapViewFragment extends Fragment {

    private View _imgNext;

    private Dispensary dispensary;

    /**
     * The dispensary is stored only in a field, not in the arguments Bundle, so only instances
     * built here have it; onViewCreated leaves the card empty when it is missing.
     */
    public static InfoMapViewFragment newInstance(Dispensary dispensary) {
        InfoMapViewFragment infoMapViewFragment = new InfoMapViewFragment();
        infoMapViewFragment.dispensary = dispensary;
        return infoMapViewFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.item_dispensary, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without a dispensary the inflated layout keeps its defaults and no click listener is
        // attached.
        if (dispensary == null) return;

        LinearLayout layoutInfo = (LinearLayout) view.findViewById(R.id.layoutDispensaryInfo);
        // With the image hidden below, centring puts the name, status and distance in the middle
        // of the card.
        layoutInfo.setGravity(Gravity.CENTER);

        view.findViewById(R.id.imgDispensary).setVisibility(View.GONE);
        view.findViewById(R.id.viewLine).setVisibility(View.GONE);
        view.findViewById(R.id._imgNext).setVisibility(View.GONE);

        TextView tvDispensaryName = (TextView) view.findViewById(R.id.tvDispensaryName);
        tvDispensaryName.setText(StringEscapeUtils.unescapeJava(dispensary.getDispName()));
        /** Status place **/
        TextView tvDispensaryStatus = (TextView) view.findViewById(R.id.tvDispensaryStatus);
        OpenTime openTime = dispensary.getOpenTime();

        // The Html.fromHtml overload with a mode flag exists only from API 24 (N), so older
        // devices use the single-argument form; both branches render the same two strings.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            tvDispensaryStatus.setText(Html.fromHtml(StringUtil.getDispensaryStatus(openTime, true)));
            TextView tvDistance = (TextView) view.findViewById(R.id.tvDispensaryDistance);
            // Distance is taken from the coordinates CommonMethod holds for the latest search, not
            // from the device, and is formatted with the dispensary's range type.
            tvDistance.setText(Html.fromHtml(StringUtil.getDispensaryDistanceInMap(dispensary.getDistance(CommonMethod.getLatSearch(), CommonMethod.getLngSeach()),
                    dispensary.getRangeType())));

        } else {
            tvDispensaryStatus.setText(Html.fromHtml(StringUtil.getDispensaryStatus(openTime, true), Html.FROM_HTML_MODE_COMPACT));
            TextView tvDistance = (TextView) view.findViewById(R.id.tvDispensaryDistance);
            tvDistance.setText(Html.fromHtml(StringUtil.getDispensaryDistanceInMap(dispensary.getDistance(CommonMethod.getLatSearch(), CommonMethod.getLngSeach()),
                    dispensary.getRangeType()), Html.FROM_HTML_MODE_COMPACT));
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check keeps repeated taps from stacking profile screens; the cast requires a
                // HomeActivity host, and only the dispensary is passed, with the other four
                // arguments null.
                if (!(((HomeActivity) getActivity()).getCurrentFragment() instanceof FeedProfileFragment))
                    ((HomeActivity) getActivity()).pushFragment(FeedProfileFragment.newInstance(dispensary,null, null, null, null));
            }
        });
    }

}
