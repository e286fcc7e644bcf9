/*
 * Builds an in-app message panel entirely in code. The panel has a grey-bordered column with a
 * coloured header (icon and title), a weighted scroll area, and a footer with two buttons. The
 * scroll area holds a subtitle, three detail lines beside a dot-and-count row, a section label,
 * body text and a banner image. Fixed labels and asset names come from the static texts table,
 * which class initialization fills before any constructor runs. showWebPage later swaps the scroll
 * content for a WebView wired to the DownloadRequest given at construction, and releaseWebView
 * destroys that WebView; assets that fail to open are skipped silently.
 */
package cn.jpush.android.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.jpush.android.ui.CallbackWebViewClient;
import cn.jpush.android.ui.WebViewCallback;
import cn.jpush.android.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

public final class InAppMessageView extends LinearLayout {

	/**
	 * Twelve entries filled by the static initializer: indices 3, 4, 5 and 7 name asset files
	 * opened in the constructor, 0, 1, 2 and 6 are fixed labels, 11 follows the random count, and
	 * 8 to 10 are read by showWebPage.
	 */
	private static final String[] texts;

	private LinearLayout outerLayout;
	private LinearLayout headerLayout;
	private LinearLayout contentLayout;
	private LinearLayout buttonLayout;
	private TextView titleView;
	private TextView subtitleView;
	private TextView sectionView;
	private TextView bodyView;
	private TextView detailView1;
	private TextView detailView2;
	private TextView detailView3;
	private LinearLayout imageLayout;
	private LinearLayout dotsLayout;

	private Button confirmButton;
	private Button cancelButton;
	ImageView iconView;
	ImageView bannerView;
	private int screenWidth;
	private Context context;
	private float density;
	private Bitmap dotOnBitmap = null;
	private Bitmap dotOffBitmap = null;
	/**
	 * Row of patterns picked once in the constructor and read by addDotRow, so every dot row in
	 * one view uses the same pattern.
	 */
	private int randomIndex = 0;
	/**
	 * Each pair chooses the bitmap for the fourth and fifth dots, where 0 means the on bitmap and
	 * 1 the off bitmap; for example {0, 1} gives four on dots followed by one off dot.
	 */
	int[][] patterns = {{0, 0}, {1, 1}, {0, 1}};
	private ScrollView scrollView;
	Handler handler = new ViewHandler(this);
	Bitmap bitmapA;
	Bitmap bitmapB;
	private WebView webView;
	private DownloadRequest request;

	/**
	 * Builds the whole view tree eagerly; the request is only held until showWebPage hands it to
	 * the WebView callbacks.
	 */
	public InAppMessageView(Context context, DownloadRequest request) {
		super(context, null);
		Logger.verbose();
		this.context = context;
		this.request = request;
		// Width is in raw pixels and sizes each footer button to half the screen, while density
		// scales only the banner.
		screenWidth = this.context.getResources().getDisplayMetrics().widthPixels;
		this.density = this.context.getResources().getDisplayMetrics().density;

		// Both dot bitmaps load inside one try, so if the first asset fails to open the second is
		// never attempted and both stay null.
		try {
			try (InputStream dotOn = this.context.getAssets().open(texts[3])) {
				this.dotOnBitmap = BitmapFactory.decodeStream(dotOn);
			}
			try (InputStream dotOff = this.context.getAssets().open(texts[5])) {
				this.dotOffBitmap = BitmapFactory.decodeStream(dotOff);
			}
		} catch (IOException e) {
		}

		// nextInt(3) yields 0, 1 or 2, always a valid row of patterns.
		this.randomIndex = new Random().nextInt(this.patterns.length);
		// The same params object sizes this view and the outer column added below, so both fill
		// their parent.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		setLayoutParams(params);
		setOrientation(VERTICAL);
		setPadding(5, 5, 5, 5);

		this.outerLayout = new LinearLayout(this.context);
		this.outerLayout.setOrientation(VERTICAL);
		this.outerLayout.setGravity(Gravity.CENTER);
		this.outerLayout.setPadding(1, 1, 1, 1);
		// One pixel of padding over a grey background draws a thin border around the children.
		this.outerLayout.setBackgroundColor(Color.rgb(117, 117, 117));
		addView(this.outerLayout, params);


		// Header height is a fixed 75 pixels and the icon a fixed 72 by 72, not scaled by density.
		LinearLayout.LayoutParams headParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 75);
		this.headerLayout = new LinearLayout(this.context);
		this.headerLayout.setBackgroundColor(Color.rgb(0, 160, 200));
		this.headerLayout.setPadding(5, 5, 5, 5);
		this.headerLayout.setOrientation(HORIZONTAL);
		this.headerLayout.setGravity(Gravity.CENTER);
		this.outerLayout.addView(this.headerLayout, headParams);

		LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(72, 72);
		this.iconView = new ImageView(this.context);
		this.iconView.setScaleType(ImageView.ScaleType.FIT_XY);
		// A missing or undecodable icon leaves the ImageView empty, but it still reserves its 72
		// by 72 slot.
		try (InputStream icon = this.context.getAssets().open(texts[4])) {
			Bitmap iconBitmap = BitmapFactory.decodeStream(icon);
			if (iconBitmap != null) {
				this.iconView.setImageBitmap(iconBitmap);
			}
		} catch (IOException e) {
		}
		this.headerLayout.addView(this.iconView, iconParams);

		LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		this.titleView = new TextView(this.context);
		// Title stays on one line and is capped at about ten ems of width.
		this.titleView.setMaxEms(10);
		this.titleView.setMaxLines(1);
		this.titleView.setSingleLine(true);
		this.titleView.setTextColor(Color.BLACK);
		this.titleView.setPadding(15, 0, 0, 0);
		this.titleView.setTextSize(20.0f);
		this.headerLayout.addView(this.titleView, titleParams);

		LinearLayout.LayoutParams svParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		this.scrollView = new ScrollView(this.context);
		// Weight 1 gives the scroll area whatever height the header and footer leave, so the
		// buttons stay on screen however long the content grows.
		svParams.weight = 1.0f;
		this.outerLayout.addView(this.scrollView, svParams);

		LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		this.contentLayout = new LinearLayout(this.context);
		this.contentLayout.setOrientation(VERTICAL);
		this.scrollView.addView(this.contentLayout, contentParams);

		LinearLayout.LayoutParams subtitleParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		// The one-pixel top margin leaves a gap between consecutive rows of the content column.
		subtitleParams.setMargins(0, 1, 0, 0);
		this.subtitleView = new TextView(this.context);
		this.subtitleView.setPadding(20, 5, 0, 5);
		this.subtitleView.setBackgroundColor(Color.rgb(229, 229, 229));
		this.subtitleView.setText(texts[0]);
		this.subtitleView.setTextColor(Color.BLACK);
		this.subtitleView.setTextSize(15.0f);
		this.contentLayout.addView(this.subtitleView, subtitleParams);

		LinearLayout.LayoutParams detailParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		detailParams.setMargins(0, 1, 0, 0);
		LinearLayout detailLayout = new LinearLayout(this.context);
		detailLayout.setBackgroundColor(Color.rgb(247, 248, 249));
		detailLayout.setGravity(Gravity.CENTER);
		this.contentLayout.addView(detailLayout, detailParams);

		LinearLayout.LayoutParams dtParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Weight 1 lets the three-line text column take the width left beside the dots column.
		textParams.weight = 1.0f;
		LinearLayout textLayout = new LinearLayout(this.context);
		textLayout.setOrientation(VERTICAL);
		detailLayout.addView(textLayout, textParams);
		this.detailView1 = new TextView(this.context);
		this.detailView1.setPadding(20, 10, 5, 5);
		this.detailView1.setTextColor(Color.BLACK);
		this.detailView1.setTextSize(12.0f);
		textLayout.addView(this.detailView1, dtParams);

		this.detailView2 = new TextView(this.context);
		this.detailView2.setPadding(20, 5, 5, 5);
		this.detailView2.setTextColor(Color.BLACK);
		this.detailView2.setTextSize(12.0f);
		textLayout.addView(this.detailView2, dtParams);

		this.detailView3 = new TextView(this.context);
		this.detailView3.setPadding(20, 5, 5, 10);
		this.detailView3.setTextColor(Color.BLACK);
		this.detailView3.setTextSize(12.0f);
		textLayout.addView(this.detailView3, dtParams);

		LinearLayout.LayoutParams dotsParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		textParams.weight = 1.0f;
		this.dotsLayout = new LinearLayout(this.context);
		this.dotsLayout.setOrientation(VERTICAL);
		this.dotsLayout.setGravity(Gravity.CENTER);
		this.dotsLayout.setPadding(0, 0, 100, 0);
		detailLayout.addView(this.dotsLayout, dotsParams);
		// Needs the dot bitmaps and randomIndex set above and dotsLayout already attached.
		addDotRow(this.dotsLayout);

		this.sectionView = new TextView(this.context);
		this.sectionView.setBackgroundColor(Color.rgb(229, 229, 229));
		this.sectionView.setTextSize(15.0f);
		this.sectionView.setPadding(20, 5, 5, 5);
		this.sectionView.setTextColor(Color.BLACK);
		this.sectionView.setText(texts[2]);
		// Reuses subtitleParams, so the section label gets the same one-pixel top margin as the
		// subtitle.
		this.contentLayout.addView(this.sectionView, subtitleParams);

		LinearLayout.LayoutParams bodyParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		bodyParams.setMargins(0, 1, 0, 0);
		this.bodyView = new TextView(this.context);
		this.bodyView.setBackgroundColor(Color.rgb(247, 248, 249));
		this.bodyView.setTextSize(12.0f);
		this.bodyView.setPadding(20, 20, 20, 20);
		this.bodyView.setTextColor(Color.BLACK);
		this.contentLayout.addView(this.bodyView, bodyParams);

		LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		this.imageLayout = new LinearLayout(this.context);
		this.imageLayout.setOrientation(VERTICAL);
		this.imageLayout.setGravity(Gravity.CENTER);
		this.imageLayout.setPadding(0, 20, 0, 0);
		this.contentLayout.addView(this.imageLayout, imageLayoutParams);

		// Requests 220 by 300 density-independent pixels, converted and truncated; at density 2.0
		// the banner is 440 by 600 pixels.
		LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams((int) (220.0f * this.density),
				(int) (300.0f * this.density));
		this.bannerView = new ImageView(this.context);
		this.bannerView.setScaleType(ImageView.ScaleType.FIT_XY);
		try (InputStream banner = this.context.getAssets().open(texts[7])) {
			Bitmap bannerBitmap = BitmapFactory.decodeStream(banner);
			if (bannerBitmap != null) {
				this.bannerView.setImageBitmap(bannerBitmap);
			}
		} catch (IOException e) {
		}
		this.imageLayout.addView(this.bannerView, imageParams);

		LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		this.buttonLayout = new LinearLayout(this.context);
		this.buttonLayout.setBackgroundColor(Color.rgb(0, 160, 200));
		this.buttonLayout.setPadding(5, 5, 5, 5);
		this.buttonLayout.setOrientation(HORIZONTAL);
		this.buttonLayout.setGravity(Gravity.CENTER);
		this.outerLayout.addView(this.buttonLayout, buttonLayoutParams);

		// Each button gets screenWidth / 2 pixels, for example 540 on a 1080-pixel-wide screen.
		LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(this.screenWidth / 2, LayoutParams.WRAP_CONTENT);
		this.cancelButton = new Button(this.context);
		// Cancel is added before confirm, so it sits on the left of the horizontal footer.
		this.cancelButton.setText(texts[6]);
		this.buttonLayout.addView(this.cancelButton, buttonParams);
		this.confirmButton = new Button(this.context);
		this.confirmButton.setText(texts[1]);
		this.buttonLayout.addView(this.confirmButton, buttonParams);

	}

	/**
	 * Appends a horizontal row of dots and then, below it in the vertical parent, a label with a
	 * random count. Three on dots come first, followed by two dots chosen by the view's pattern. A
	 * new count is drawn on every call.
	 */
	private void addDotRow(LinearLayout dotRowLayout) {

		LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		LinearLayout layout = new LinearLayout(this.context);
		layout.setOrientation(HORIZONTAL);
		layout.setGravity(Gravity.CENTER);
		dotRowLayout.addView(layout, rowParams);

		// If the on bitmap failed to load, the three leading dots are left out entirely, while the
		// two pattern dots are still added.
		if (this.dotOnBitmap != null) {
			for (int i = 0; i < 3; i++) {
				ImageView dotImage = new ImageView(this.context);
				dotImage.setImageBitmap(this.dotOnBitmap);
				layout.addView(dotImage, rowParams);
			}
		}

		int[] dotPattern = this.patterns[this.randomIndex];
		int index;
		// Every row of the current patterns table has two entries, so this branch decides the
		// dots; the other branch would add two off dots.
		if (dotPattern.length == 2) {
			ImageView firstDot = new ImageView(this.context);
			Bitmap dotBitmap;
			if (dotPattern[0] == 0) {
				dotBitmap = this.dotOnBitmap;
			} else {
				dotBitmap = this.dotOffBitmap;
			}
			firstDot.setImageBitmap(dotBitmap);
			layout.addView(firstDot, rowParams);

			ImageView secondDot = new ImageView(this.context);
			Bitmap secondBitmap;
			if (dotPattern[1] == 0) {
				secondBitmap = this.dotOnBitmap;
			} else {
				secondBitmap = this.dotOffBitmap;
			}
			secondDot.setImageBitmap(secondBitmap);
			layout.addView(secondDot, rowParams);
		} else {
			for (index = 0; index < 2; index++) {
				ImageView dotImage = new ImageView(this.context);
				dotImage.setImageBitmap(this.dotOffBitmap);
				layout.addView(dotImage, rowParams);
			}
		}

		Random random = new Random();
		TextView reviewText = new TextView(this.context);
		reviewText.setPadding(10, 5, 5, 5);
		reviewText.setTextSize(15.0f);
		// nextInt(2000) returns 0 to 1999, so the count shown ranges from 200 to 2199.
		int count = random.nextInt(2000) + 200;
		reviewText.setText(String.valueOf(count) + texts[11]);
		dotRowLayout.addView(reviewText, rowParams);
	}

	/**
	 * Does nothing until showWebPage has created a WebView.
	 */
	public final void releaseWebView() {
		if (this.webView != null) {
			this.webView.destroy();
		}
	}

	/**
	 * Only the confirm button gets a listener here; the cancel button receives none from this
	 * class.
	 */
	public final void setConfirmListener(OnClickListener listener) {
		if (this.confirmButton != null) {
			this.confirmButton.setOnClickListener(listener);
		}
	}

	/**
	 * Replaces the scroll content with a WebView that has JavaScript on, caching off, a JavaScript
	 * bridge and a page client, both built from the stored request. It then loads the url and
	 * leaves only the confirm button in the footer.
	 */
	public final void showWebPage(String url, boolean fullScreen, boolean center) {
		new StringBuilder(texts[8]).append(url).toString();
		Logger.verbose();
		// The constructor always sets contentLayout, so this branch runs on any constructed view.
		if (this.contentLayout != null) {
			// Hiding the header lets the page use the height it occupied.
			this.headerLayout.setVisibility(GONE);
			this.contentLayout.removeAllViews();
			LinearLayout.LayoutParams pageParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			pageParams.weight = 1.0f;
			// The WebView is kept in the field so releaseWebView can destroy it later.
			this.webView = new WebView(this.context);
			// clearCache(true) drops cached content, and the LOAD_NO_CACHE mode set below keeps
			// later loads from reading the cache.
			this.webView.clearCache(true);
			this.webView.getSettings().setJavaScriptEnabled(true);
			this.webView.getSettings().setDefaultTextEncodingName(texts[9]);
			this.webView.getSettings().setSupportZoom(true);
			this.webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			// Page JavaScript reaches the WebViewCallback under the name stored in texts[10].
			this.webView.addJavascriptInterface(new WebViewCallback(this.context, this.request), texts[10]);
			this.webView.setWebViewClient(new CallbackWebViewClient(this.request));
			this.webView.loadUrl(url);
			this.webView.requestFocus();
			this.contentLayout.addView(this.webView, pageParams);
			// Hiding cancel leaves confirm alone in the footer, with setConfirmListener still
			// governing what it does.
			this.cancelButton.setVisibility(GONE);
			this.confirmButton.setVisibility(VISIBLE);
		}
	}

	/**
	 * Only delegates to LinearLayout; final stops further overriding.
	 */
	@Override
	protected final void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	/**
	 * Only delegates to LinearLayout's measuring.
	 */
	@Override
	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	// decodes the XOR-encoded string table
	static {
		// Twelve slots, matching the indices the class reads from texts.
		String[] array = new String[12];
		String temp = "";
		// Starting at -1 sends the first pass to the default case, which writes slot 0.
		int charIndex = -1;
		int arrayIndex = 0;
		String[] result = array;
		outer:
		while (true) {
			char[] chars = temp.toCharArray();
			int length = chars.length;
			int limit = 0;
			// a one-character string gets its decoding step before the length check
			boolean decodeNext = length == 1;
			while (true) {
				if (decodeNext) {
					// Each character is combined with one of five key characters chosen by its
					// position mod 5, so positions 0 and 5 share a key.
					chars[limit] = (char) (chars[limit] ^ (limit % 5 == 0 ? '.' : limit % 5 == 1 ? '&' : limit % 5 == 2 ? 'q' : limit % 5 == 3 ? ',' : '\u001d'));
					limit++;
					decodeNext = false;
					continue;
				}
				if (length <= limit) {
					break;
				}
				decodeNext = true;
			}
			// Interning makes the stored label share the pooled instance of any equal string.
			String temp_string = new String(chars).intern();
			// Each case stores the decoded string at arrayIndex, then moves both counters on by
			// one: default fills slot 0, case 0 fills slot 1, and so on until case 10 fills slot
			// 11.
			switch (charIndex) {
			case 0:
				array[arrayIndex] = temp_string;
				temp = "";
				charIndex = 1;
				arrayIndex = 2;
				array = result;
				break;
			case 1:
				array[arrayIndex] = temp_string;
				temp = "";
				charIndex = 2;
				arrayIndex = 3;
				array = result;
				break;
			case 2:
				array[arrayIndex] = temp_string;
				temp = "";
				charIndex = 3;
				arrayIndex = 4;
				array = result;
				break;
			case 3:
				array[arrayIndex] = temp_string;
				temp = "";
				charIndex = 4;
				arrayIndex = 5;
				array = result;
				break;
			case 4:
				array[arrayIndex] = temp_string;
				temp = "";
				charIndex = 5;
				arrayIndex = 6;
				array = result;
				break;
			case 5:
				array[arrayIndex] = temp_string;
				temp = "";
				charIndex = 6;
				arrayIndex = 7;
				array = result;
				break;
			case 6:
				array[arrayIndex] = temp_string;
				temp = "";
				charIndex = 7;
				arrayIndex = 8;
				array = result;
				break;
			case 7:
				array[arrayIndex] = temp_string;
				temp = "";
				charIndex = 8;
				arrayIndex = 9;
				array = result;
				break;
			case 8:
				array[arrayIndex] = temp_string;
				temp = "";
				charIndex = 9;
				arrayIndex = 10;
				array = result;
				break;
			case 9:
				array[arrayIndex] = temp_string;
				temp = "";
				charIndex = 10;
				arrayIndex = 11;
				array = result;
				break;
			case 10:
				array[arrayIndex] = temp_string;
				// Leaving after slot 11 means the outer loop runs exactly twelve times.
				break outer;
			default:
				array[arrayIndex] = temp_string;
				temp = "";
				charIndex = 0;
				arrayIndex = 1;
				array = result;
				break;
			}
		}
		// The completed table is published only after every slot has been written.
		texts = result;
	}
}
