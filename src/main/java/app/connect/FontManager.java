package app.connect;

import android.content.res.AssetManager;
import android.graphics.Typeface;

import com.zenlaro.client.android.muve.street.app.R;

import app.ui.widget.TextSizes;
import app.wire.filter.Handler2;
import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the fonts in the "fonts" asset folder. Index 0 of both arrays is the "SystemFont" entry,
 * so fontFiles[i] and fontFamilies[i] always describe the same font.
 */
public class FontManager implements Handler2 {
	public final AssetManager assets;
	public String[] fontFiles, fontFamilies;
	
	public FontManager(AssetManager assets) {
		this.assets = assets;
		try {
			String[] files = assets.list("fonts");
			List<String> fileList = new ArrayList<>(); fileList.add("SystemFont");
			List<String> familyList = new ArrayList<>(); familyList.add("SystemFont");
			for(String file : files) {
				// Only files with a name before the extension are fonts
				int pos = file.indexOf("."); if(pos <= 0) continue;
				
				fileList.add(file);
				// The family is the name up to the first dot, e.g. "Roboto.Bold.ttf" gives
				// "Roboto".
				familyList.add(file.substring(0, pos));
			}
			fontFiles = fileList.toArray(new String[0]);
			fontFamilies = familyList.toArray(new String[0]);
		}
		catch(Exception ex) {
		}
	}	
	@Override
	public String[] getFontFamilies() {
		return fontFamilies;
	}
	@Override
	public void applyFont(String font) {
		try {
			for(int i = 0; i < fontFiles.length; i++) {
				// Case-insensitive prefix match on the file name, and the first hit wins: "rob"
				// selects "Roboto.ttf".
				if(fontFiles[i].toLowerCase().startsWith(font.toLowerCase())) {
					// Found the font file
					String asset = "fonts/" + fontFiles[i];

					// First, update default font in the system
					TextSizes.typeface = Typeface.createFromAsset(assets, asset);
					
					// Now, update default font in any new activity (using calligraphy)
					ViewPump.init(ViewPump.builder()
							.addInterceptor(new CalligraphyInterceptor(new CalligraphyConfig.Builder()
									.setDefaultFontPath(asset)
									.setFontAttrId(R.attr.fontPath)
									.build()))
							.build());
					return;
				}
			}
			
			// If we are here is because the font does not exist (no file). Go back to default font in the system.
			TextSizes.typeface = null;
		}
		catch(Exception ex) {
			TextSizes.typeface = null;
		}
	}
}
