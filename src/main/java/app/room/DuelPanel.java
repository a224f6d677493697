/*
 * Builds the pre-battle duel screen: a banner, a carousel of numbered map slots, two name labels,
 * a swap button and a confirm button that shows a countdown, all placed by f0. The nullable
 * confirmed flag drives most of it. setConfirmed relabels the names and refreshes the slot images,
 * button captions and banner. updateFlags applies ready and swap changes from outside and
 * refreshes only what changed. Clicks and carousel changes reach the DuelListener only in the
 * states that allow them, and a(delta) counts the confirm number down toward zero.
 */
package app.room;

import app.control.GameAssets;
import app.track.ButtonStyles;
import app.track.NumberButton;
import app.widget.Carousel;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.BitmapFontCache;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.h;
import com.badlogic.gdx.scenes.scene2d.utils.BaseDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

/** Panel showing both player names, a slot selector and the swap and confirm buttons. Initial ready and
 * swap flags are set with the constructor, and can be changed with {@link #updateFlags(boolean, boolean, boolean, int)}. */
public class DuelPanel extends h
implements com.badlogic.gdx.utils.h {

	private final String firstName, secondName;
	private boolean firstReady, secondReady, swapped;
	/**
	 * Seconds left on the confirm button, shown rounded up and clamped at zero by a(delta).
	 */
	private float countdown;

	private TeamColorTable banner;
	private Carousel slider;
	private final NumberedIconButton[] slots;
	private BitmapFont font;
	private CaptionedCheckBox firstLabel, secondLabel;
	private TextButton swapButton;
	private NumberButton confirmButton;
	private ImageTextButton.ImageTextButtonStyle waitingStyle, readyStyle;

	/**
	 * There are three states. In null, confirm clicks are dropped and swap and map changes are not
	 * forwarded. TRUE forwards them and makes firstReady decide the caption. FALSE makes
	 * secondReady decide the caption and puts the names on the opposite labels.
	 */
	private Boolean confirmed;
	private DuelListener listener;

	public static interface DuelListener {
		public void onConfirm();
		public void onSwap();
		public void onMapSelected(int index);
	}

	public DuelPanel(
			String firstName, String secondName,
			boolean firstReady, boolean secondReady, boolean swapped,
			String[] slotNames, int initialSlot, float countdown) {
		d(false);
		super.e(true);
		// Touchable.childrenOnly lets the buttons, labels and carousel take input while the panel
		// itself takes none.
		this.a(Touchable.childrenOnly);
		
		this.firstName = firstName;
		this.secondName = secondName;
		this.firstReady = firstReady;
		this.secondReady = secondReady;
		this.swapped = swapped;
		this.countdown = countdown;
		
		banner = new TeamColorTable();
		banner.setFlags(firstReady, secondReady, swapped);
		b(banner);
		
		BitmapFont digitFont = GameAssets.skin.b("outline3-font");
		slots = new NumberedIconButton[slotNames.length];
		// Each slot loads two atlas regions, name-mini and name-rev-mini, and is given the number
		// i + 1, so slot 0 shows 1.
		for (int i = 0; i < slots.length; ++i) {
			TextureAtlas.AtlasRegion normal = GameAssets.atlas.b(slotNames[i] + "-mini");
			TextureAtlas.AtlasRegion reverse = GameAssets.atlas.b(slotNames[i] + "-rev-mini");
			slots[i] = new NumberedIconButton(normal, reverse, digitFont, i + 1);
		}
		slider = new Carousel(slots, true);
		slider.setSelected(initialSlot);
		slider.setListener(new Carousel.SelectionListener(){
			@Override public void onSelectionChanged(int index) {
				// Map changes are reported only while confirmed is TRUE. In the other states the
				// carousel follows the indexes pushed in by updateFlags.
				if (confirmed == Boolean.TRUE && listener != null) {
					listener.onMapSelected(index);
				}
			}
		});
		b(slider);
		
		// The font is generated from the two names alone, so it holds only the glyphs those names
		// need.
		font = DuelPanel.createFont(firstName + secondName);
		firstLabel = new CaptionedCheckBox(true, font);
		secondLabel = new CaptionedCheckBox(false, font);
		b(firstLabel);
		b(secondLabel);
		
		swapButton = new TextButton("交换场地", GameAssets.skin);
		swapButton.a(new ClickListener(){
			@Override public void b(InputEvent event, float x, float y) {
				if (confirmed == Boolean.TRUE && listener != null) {
					listener.onSwap();
				}
			}
		});
		swapButton.d(160, 50);
		b(swapButton);

		confirmButton = new NumberButton("", 2);
		// The starting number is the countdown rounded up, so 9.5 seconds shows 10.
		confirmButton.setValue((int) Math.ceil(countdown));
		confirmButton.a(new ClickListener(){
			@Override public void b(InputEvent event, float x, float y) {
				// Only the null state drops the click; TRUE and FALSE both reach the listener.
				if (confirmed == null) {
					return;
				}
				if (listener != null) {
					listener.onConfirm();
				}
			}
		});
		confirmButton.d(160, 50);
		b(confirmButton);
		
		waitingStyle = confirmButton.u0();
		// The copy constructor gives readyStyle its own fields, so changing its up, down and font
		// colour leaves waitingStyle as the confirm button had it.
		readyStyle = new ImageTextButton.ImageTextButtonStyle(waitingStyle);
		readyStyle.up = readyStyle.down = ButtonStyles.roundButtonStyle().up;
		readyStyle.fontColor = Color.s;
	}
	
	public String getFirstName() {
		return firstName;
	}
	
	@Override public void a() {
		// Passes the call on to the font that this panel generated for itself in createFont.
		font.a();
	}

	@Override public void a(float delta) {
		super.a(delta);
		// Once countdown reaches zero this branch stops running. For example, 2.1 with delta 0.2
		// becomes 1.9, the rounded-up value drops from 3 to 2, and the button is updated. setValue
		// runs only when the shown whole second changes.
		if (countdown > 0) {
			countdown = Math.max(0, countdown - delta);
			int seconds = (int)Math.ceil(countdown);
			if (seconds != confirmButton.getValue()) {
				confirmButton.setValue(seconds);
			}
		}
	}
	
	public void setListener(DuelListener listener) {
		this.listener = listener;
	}

	private static BitmapFont createFont(String content) {
		FileHandle fontFile = GameAssets.externalGuides.a("DroidSansFallback.android.ttf");
		FreeTypeFontGenerator generator = new FreeTypeFontGenerator(fontFile);
		FreeTypeFontGenerator.FreeTypeFontParameter parameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
		parameter.a = 20;
		parameter.d_3 = Color.e;
		parameter.h = Color.i;
		parameter.g = 2;
		// only the glyphs of the given text, each character once
		parameter.t = content.replaceAll("(?s)(.)(?=.*\\1)", "");
		BitmapFont font = generator.a(parameter);
		generator.a();
		return font;
	}

	/**
	 * Drawable for one carousel slot: the normal or reversed image with its number centred on top.
	 */
	private static class NumberedIconButton
	extends BaseDrawable {
		
		private final TextureRegion normalRegion, reversedRegion;
		private final BitmapFontCache label;
		private final float labelWidth, labelHeight;
		private boolean selected = false;

		public NumberedIconButton(
				TextureRegion normal,
				TextureRegion reversed,
				BitmapFont font,
				int number) {
			normalRegion = normal;
			reversedRegion = reversed;
			d(normal.b());
			c(normal.a());
			GlyphLayout buffer = new GlyphLayout();
			buffer.a(font, ""+number);
			labelWidth = buffer.b;
			labelHeight = buffer.c - font.q() * 2;
			label = new BitmapFontCache(font);
			label.b(buffer, 0, labelHeight/2 + buffer.c / 2);
		}
		
		public void setSelected(boolean selected) {
			this.selected = selected;
		}

		@Override public void a(Batch batch, float x, float y, float width, float height) {
			// When selected is set, the reversed region is drawn; refreshSlots sets the same value
			// on every slot.
			batch.a(selected ? reversedRegion : normalRegion, x, y, width, height);
			// Splits the leftover width and height evenly on both sides to centre the cached
			// label.
			label.a(x + (width - labelWidth) / 2, y + (height - labelHeight) / 2);
			label.a(batch);
		}
	}
	
	private void refreshButtons() {
		// When both players are ready, confirm and swap both get c(false) and the carousel sides
		// are hidden, whatever confirmed is.
		if (firstReady && secondReady) {
			confirmButton.c(false);
			swapButton.c(false);
			slider.setSidesVisible(false);
		}
		else {
			confirmButton.c(true);
			// Otherwise confirm gets c(true), while swap and the carousel sides follow whether
			// confirmed is TRUE.
			swapButton.c(confirmed == Boolean.TRUE);
			slider.setSidesVisible(confirmed == Boolean.TRUE);
		}

		// The null state shows 等待确认 and a ready own side shows 等待对方, both green with readyStyle.
		// Every other case shows 确认开战 in yellow with waitingStyle. The early returns keep the
		// yellow settings from overwriting the green ones.
		if (confirmed == null) {
			confirmButton.a("等待确认");
			confirmButton.setGreen();
			confirmButton.a(readyStyle);
			return;
		}
		else if ((confirmed == Boolean.TRUE ? firstReady : secondReady)) {
			confirmButton.a("等待对方");
			confirmButton.setGreen();
			confirmButton.a(readyStyle);
			return;
		}
		else {
			confirmButton.a("确认开战");
		}
		confirmButton.setYellow();
		confirmButton.a(waitingStyle);
	}
	
	private void refreshSlots() {
		// normal is true when confirmed is FALSE and swapped, or when confirmed is not FALSE and
		// not swapped; null counts like TRUE. For example, FALSE and not swapped gives false, so
		// every slot shows its reversed image and secondLabel is checked.
		boolean normal = (confirmed == Boolean.FALSE) == swapped;
		for (NumberedIconButton child : slots) {
			child.setSelected(!normal);
		}
		firstLabel.setChecked(normal);
		secondLabel.setChecked(!normal);
	}

	public void setConfirmed(Boolean confirmed) {
		this.confirmed = confirmed;
		// Names change places on the labels only for FALSE; null and TRUE keep firstName on
		// firstLabel.
		firstLabel.b((confirmed != Boolean.FALSE) ? firstName : secondName);
		secondLabel.b((confirmed != Boolean.FALSE) ? secondName : firstName);
		b();
		refreshSlots();
		refreshButtons();
		banner.setSelected(confirmed);
	}

	public void updateFlags(boolean firstReady, boolean secondReady, boolean swapped, int selectedIndex) {
		// Each refresh runs only for the flags that changed, but the banner always receives the
		// new flags.
		if (this.firstReady != firstReady || this.secondReady != secondReady) {
			this.firstReady = firstReady;
			this.secondReady = secondReady;
			refreshButtons();
		}
		if (this.swapped != swapped) {
			this.swapped = swapped;
			refreshSlots();
		}
		// While confirmed is TRUE the local carousel chooses the map, so the incoming index is not
		// applied.
		if (confirmed != Boolean.TRUE) {
			slider.setSelected(selectedIndex);
		}
		banner.setFlags(firstReady, secondReady, swapped);
	}

	@Override public void f0() {
		float totalWidth = Q();
		float totalHeight = G();
		float gap = slider.getGap();
		
		// The upper three quarters form the band for the banner, carousel and labels, and the
		// bottom quarter holds the buttons.
		float guideHeight = totalHeight * 3 / 4;
		float guideBottom = totalHeight / 4;
		
		// The carousel height leaves one gap above and below, and its width follows the ratio of
		// slider.w() to slider.z(). If that width exceeds the panel width minus 32, the width is
		// clamped and the height is rescaled by the same ratio.
		float sliderHeight = guideHeight - 2 * gap;
		float sliderWidth = sliderHeight * slider.w() / slider.z();
		float maxWidth = totalWidth - 32;
		if (sliderWidth > maxWidth) {
			sliderHeight = maxWidth * slider.z() / slider.w();
			sliderWidth = maxWidth;
		}
		slider.d(sliderWidth, sliderHeight);
		// 5/8 of the height is the middle of the band. With height 800 the band spans 200 to 800,
		// and its centre is 500.
		slider.c(
				totalWidth/2 - sliderWidth/2,
				5 * totalHeight / 8 - sliderHeight/2);
		
		float marginHeight = firstLabel.z();
		firstLabel.d(totalWidth, marginHeight);
		// (guideHeight/2 - sliderHeight/2) is the space between a band edge and the carousel. Half
		// of it sets firstLabel's bottom above the band's lower edge, and secondLabel's top below
		// the panel top by the same distance.
		firstLabel.c(0, guideBottom + (guideHeight/2 - sliderHeight/2)/2);
		secondLabel.d(totalWidth, marginHeight);
		secondLabel.c(0, totalHeight - (guideHeight/2 - sliderHeight/2)/2 - marginHeight);
		
		// The banner is inset by the same margin on all four sides. That puts its edge half a
		// label height plus 20 outside firstLabel's bottom edge.
		float gapBorder = (guideHeight/2 - sliderHeight/2)/2 - marginHeight/2 - 20;
		banner.d(totalWidth - 2 * gapBorder, guideHeight - 2 * gapBorder);
		banner.c(0 + gapBorder, guideBottom + gapBorder);

		float buttonWidth = swapButton.Q();
		float buttonY;
		float buttonHeight = swapButton.G();
		float confirmWidth = confirmButton.Q();
		float confirmHeight = confirmButton.G();
		// When swapButton.U() is true, the bottom quarter is split into three equal gaps. With
		// guideBottom 200 and two 50-high buttons, each gap is 33.3, so confirm sits at 33.3 and
		// swap at 116.7. Otherwise confirm alone is centred, at 75 for the same numbers.
		if (swapButton.U()) {
			buttonY = (guideBottom - buttonHeight - confirmHeight) / 3;
			swapButton.c(totalWidth/2 - buttonWidth/2, confirmHeight + buttonY * 2);
		}
		else {
			buttonY = (guideBottom - confirmHeight) / 2;
		}
		confirmButton.c(totalWidth/2 - confirmWidth/2, buttonY);
	}
}
