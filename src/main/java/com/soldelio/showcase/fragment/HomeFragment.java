/*
 * Displays the home screen: a skin image loaded by name through DrawableUtils and, when
 * ShowcaseApp.LoginInfo holds a company link, a tappable link text. init runs from
 * onActivityCreated, after onCreateView has inflated the layout it reads.
 */
package com.soldelio.showcase.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldelio.showcase.app.ShowcaseApp;
import com.soldelio.showcase.utils.DrawableUtils;
import com.soldelio.showcase.utils.FileConsts;
import com.soldelio.showcasecn.dev.R;

public class HomeFragment extends Fragment {
    private View contentView;
    private ImageView ivHomeMain;
    private TextView tvCompanyLink;
    
    @Override 
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_home, null);
        return contentView;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init();
    }
    
    private void init() {
        ivHomeMain = (ImageView) contentView.findViewById(R.id.iv_home_main);
        tvCompanyLink = (TextView) contentView
                .findViewById(R.id.tv_home_company_link);

        ivHomeMain
                .setImageDrawable(DrawableUtils.getInstance().getDrawableByInitName(
                        "bg-home", FileConsts.SKIN_IMG_DIR_NAME));

		// With no link, the text view keeps its layout content and gets no click handler.
		if (!TextUtils.isEmpty(ShowcaseApp.LoginInfo.COMPANY_LINK)) {
			// The anchor only makes Html.fromHtml render the text styled as a link; the click
			// listener handles the tap, not the href.
			String companyLink = "<a href=\"#\">" + ShowcaseApp.LoginInfo.COMPANY_LINK + "</a>";
			tvCompanyLink
					.setText(Html.fromHtml(companyLink));

			String openLink = ShowcaseApp.LoginInfo.COMPANY_LINK;
			if (!openLink.startsWith("http://") && !openLink.startsWith("https://")) {
				openLink = "http://" + openLink;
			}

			final String thisOpenLink = openLink;

			tvCompanyLink.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						Uri uri = Uri.parse(thisOpenLink);
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						getActivity().startActivity(intent);
					} catch (Exception e) {
						// If starting the view intent throws, the link is loaded into a new
						// WebView created here instead.
						WebView wv = new WebView(getActivity());
						wv.loadUrl(thisOpenLink);
					}

				}
			});
		}
    }
    
    public void updateLang() {
    }
}
