/*
 * Runs the home screen: a three-page banner pager with dot indicators, plus buttons that open the
 * company, product, cover, message and friends screens, share the company page, or ask to log out.
 * onCreate wires the buttons, enables push through the app's push agent and starts MessageService
 * with a sync action. onDestroy clears MessageService.running and stops that service. The banner
 * images and indicator dots are arrays built once in onCreate. The pager adapter serves the
 * images, and onPageSelected keeps currentPage and the dots in step.
 */
package com.talrarel.evs.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.talrarel.evs.EvsApp;
import com.talrarel.evs.R;
import com.talrarel.evs.database.LocalDataManager;
import com.talrarel.evs.imagescan.ImageLoader;
import com.talrarel.evs.push.MessageService;
import com.talrarel.evs.push.PushIntentService;
import com.talrarel.evs.util.AppUtils;
import com.talrarel.evs.util.StringUtils;
import com.umeng.message.UmengRegistrar;

public class PageHome extends BaseShareActivity implements
		ViewPager.OnPageChangeListener, View.OnClickListener {
	private Button companyButton;
	private Button productButton;
	private Button shareButton;
	private Button coverButton;
	private Button friendsButton;
	private Button logoutButton;
	private Button msgButton;

	private ViewPager viewPager;
	private LargeImageViewAdapter imageAdapter;
	private ViewGroup indicatorContainer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.page_home);
		super.onCreate(savedInstanceState);
		companyButton = (Button) findViewById(R.id.btn_edit_company);
		productButton = (Button) findViewById(R.id.btn_edit_product);
		shareButton = (Button) findViewById(R.id.btn_share);
		logoutButton = (Button) findViewById(R.id.btn_logout);
		msgButton = (Button) findViewById(R.id.btn_msg);
		coverButton = (Button) findViewById(R.id.btn_cover);
		friendsButton = (Button) findViewById(R.id.btn_friends);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		imageAdapter = new LargeImageViewAdapter();
		indicatorContainer = (ViewGroup) findViewById(R.id.viewGroup);
		// setAdapter runs before buildBanners fills bannerImages; the adapter reads that array
		// only when the pager instantiates a page.
		viewPager.setAdapter(imageAdapter);
		viewPager.setOnPageChangeListener(this);
		
		companyButton.setOnClickListener(this);
		productButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		logoutButton.setOnClickListener(this);
		msgButton.setOnClickListener(this);
		friendsButton.setOnClickListener(this);
		coverButton.setOnClickListener(this);
		// 友盟升级
		com.umeng.update.c.c(this);
		EvsApp.getInstance().pushAgent.enable();
		EvsApp.getInstance().pushAgent
				.setPushIntentServiceClass(PushIntentService.class);

		UmengRegistrar.getRegistrationId(this);
		// The friends button gets a click listener but is hidden, so that screen cannot be opened
		// from here.
		friendsButton.setVisibility(View.GONE);
		buildBanners();
		// Indicators are built while currentPage is still 0, so the first dot starts focused.
		buildIndicators();
		startSyncService();
	}

	public class LargeImageViewAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return IMAGE_COUNT;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
		}

		@Override
		public Object instantiateItem(View container, int position) {
			// destroyItem removes nothing, so a page being shown again may still sit in a parent;
			// it is detached first because addView throws for a view that already has a parent.
			ImageView imageView = bannerImages[position];
			ViewParent parent = imageView.getParent();
			if (parent != null) {
				((ViewGroup) parent).removeView(imageView);
			}
			((ViewPager) container).addView(imageView);
			return imageView;
		}
	}

	private static final String PUSH_SYNC_ACTION = "com.talrarel.evs.push.MessageService.syncmsg";
	/**
	 * IMAGE_COUNT sizes both arrays and the pager, but buildBanners sets the images for indexes 0
	 * to 2 by hand, so changing the count means changing that code too.
	 */
	private static final int IMAGE_COUNT = 3;
	private ImageView[] bannerImages;
	private int currentPage;
	private ImageView[] indicatorViews;

	private void buildIndicators() {
		indicatorViews = new ImageView[IMAGE_COUNT];
		for (int index = 0; index < IMAGE_COUNT; index++) {
			ImageView imageView = new ImageView(this);
			// 创建一个宽高均为10 的布局
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(10,
					10);
			params.setMargins(0, 0, 10, 0);
			imageView.setLayoutParams(params);
			indicatorViews[index] = imageView;
			if (index == currentPage) {
				indicatorViews[index]
						.setBackgroundResource(R.drawable.page_indicator_focused);
			} else {
				indicatorViews[index]
						.setBackgroundResource(R.drawable.page_indicator_unfocused);
			}
			indicatorContainer.addView(imageView);
		}
	}

	private void buildBanners() {
		bannerImages = new ImageView[IMAGE_COUNT];

		for (int i = 0; i < IMAGE_COUNT; i++) {
			bannerImages[i] = new ImageView(this);
			bannerImages[i].setScaleType(ImageView.ScaleType.FIT_XY);
			// The tag holds the index, which HelpLinkListener reads to choose which page to open.
			bannerImages[i].setTag(i);
		}
		// One listener instance serves all three banners.
		HelpLinkListener helpLinkListener = new HelpLinkListener();
		bannerImages[0].setImageResource(R.drawable.indexview_background_1);
		bannerImages[0].setOnClickListener(helpLinkListener);
		bannerImages[1].setImageResource(R.drawable.indexview_background_2);
		bannerImages[1].setOnClickListener(helpLinkListener);
		bannerImages[2].setImageResource(R.drawable.indexview_background_3);
		bannerImages[2].setOnClickListener(helpLinkListener);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Marks this screen as the active page on each resume, then warns when the app folder is
		// blank; the message ties that case to a missing SD card.
		setActivePage(getClass());
		if (StringUtils.isBlank(AppUtils.getAppFolder())) {
			Toast.makeText(this, "使用应用前请先插入SD卡", Toast.LENGTH_LONG).show();
		}
	}

	private void startSyncService() {
		Intent intent = new Intent(this, MessageService.class);
		intent.setAction(PUSH_SYNC_ACTION);
		this.startService(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_share:
			// Sharing needs a loaded config; without one the tap does nothing.
			if (AppUtils.getConfig() != null) {
				ShareInfo shareInfo = new ShareInfo();
				shareInfo.title = AppUtils.getShareText(1, AppUtils.getConfig().name,
						null);
				shareInfo.content = "  ";
				// The link embeds the company id with %d, so companyId must be an integer type or
				// String.format throws.
				shareInfo.targetUrl = String.format(
						"http://www.company.example/mobile?companyid=%d",
						AppUtils.getConfig().companyId);
				// The share image is loaded from the config's image name at 150 by 150.
				shareInfo.image = ImageLoader.getInstance()
						.loadImage(LocalDataManager.getImagePath(AppUtils.getConfig().imageName), 150,
								150);
				shareContent(shareInfo);
			}
			break;
		case R.id.btn_edit_company:
			openCompanyEdit();
			break;
		case R.id.btn_edit_product:
			openProductEdit();
			break;
		case R.id.btn_msg:
			startActivity(new Intent(this, PageMessage.class));
			break;
		case R.id.btn_cover:
			startActivity(new Intent(this, PageEditCoverTheme.class));
			break;
		case R.id.btn_friends:
			startActivity(new Intent(this, PageFriends.class));
			break;
		case R.id.btn_logout:
			showLogoutConfirm();
			break;
		}
	}

	private void openCompanyEdit() {
		Intent intent = new Intent(this, PageCompanyProductInfo.class);
		intent.putExtra("detail_company_or_product", 0);
		startActivity(intent);
	}

	private void openProductEdit() {
		startActivity(new Intent(this, PageCatalog.class));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the static running flag and stopping the service undo startSyncService from
		// onCreate.
		MessageService.running = false;
		stopService(new Intent(this, MessageService.class));
	}

	private class HelpLinkListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The tag set in buildBanners picks the link: tags 0 and 1 open two help pages, and
			// tag 2 opens the site root.
			int p = (Integer) v.getTag();
			String url = null;
			if (p == 0) {
				url = "http://203.0.113.10:80/site/help/spread";
			} else if (p == 1) {
				url = "http://203.0.113.10:80/site/help/security";
			} else if (p == 2) {
				url = "http://203.0.113.10:80/site";
			}
			// The web page opens with a fixed title and fixed share text passed as extras.
			Intent intent = new Intent(PageHome.this, PageWebView.class);
			intent.putExtra("url", url);
			intent.putExtra("title", "轻画册");
			intent.putExtra("sharetitle", "轻画册");
			intent.putExtra("sharecontent", "免费易用的移动端企业宣传册制作工具");
			startActivity(intent);
		}
	}

	/**
	 * Stores the page and repaints every dot; for example, selecting page 2 gives dot 2 the
	 * focused background and dots 0 and 1 the unfocused one.
	 */
	private void setCurrentPage(int position) {
		currentPage = position;
		for (int i = 0; i < indicatorViews.length; i++) {
			if (i == position) {
				indicatorViews[i]
						.setBackgroundResource(R.drawable.page_indicator_focused);
			} else {
				indicatorViews[i]
						.setBackgroundResource(R.drawable.page_indicator_unfocused);
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {
		setCurrentPage(position);
	}
}
