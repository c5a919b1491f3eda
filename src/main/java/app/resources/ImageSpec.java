/*
 * Defines named image scale tiers and fixed resource size tables. Seven public static tiers are
 * built once, when the class initializes, and each pairs a name with a short base scale in final
 * fields. The same static block fills lookup maps: one keyed by tier name, and others keyed by
 * resource file name with two-element short arrays as values. scaled turns a tier's base value
 * into a concrete short for a float factor.
 */
package app.resources;

import java.util.HashMap;

public class ImageSpec {
  
  /* Default image sizes */
  public static ImageSpec TIER0;
  public static ImageSpec TIER1;
  public static ImageSpec TIER2;
  public static ImageSpec TIER3;
  public static ImageSpec TIER4;
  public static ImageSpec TIER5;
  public static ImageSpec TIER6;
  
  static {
      // The explicit short casts are required because a method or constructor argument never
      // narrows an int literal implicitly.
      TIER0 = new ImageSpec("R0", (short)48);
      TIER1 = new ImageSpec("R1", (short)32);
      TIER2 = new ImageSpec("R2", (short)20);
      TIER3 = new ImageSpec("R3", (short)80);
      TIER4 = new ImageSpec("R4", (short)240);
      TIER5 = new ImageSpec("R5", (short)24);
      TIER6 = new ImageSpec("R6", (short)35);

      // Double-brace idiom: an anonymous raw HashMap subclass whose instance initializer runs the
      // puts; keys are the tier names, which are all distinct, so all seven entries remain.
      new HashMap() {{
	  put(TIER0.name, TIER0);
	  put(TIER1.name, TIER1);
	  put(TIER2.name, TIER2);
	  put(TIER3.name, TIER3);
	  put(TIER4.name, TIER4);
	  put(TIER5.name, TIER5);
	  put(TIER6.name, TIER6);
      }};
      
      // A key put twice in one of these maps would keep only the later array; every key listed
      // here is distinct.
      new HashMap() {{
	  put("splash.png", new short[] {480,800});
      }};
      
      // The int constants are accepted in a short[] initializer only because each fits a short's
      // range (at most 32767), so none of them changes value.
      new HashMap() {{
	  
	  put("app_icon.ico", new short[] {64,64});
	  put("app_icon_mac.png", new short[] {1024,1024});
	  put("msi_background.bmp", new short[] {493,312});
	  put("msi_header.bmp", new short[] {493,58});
	  put("splash.bmp", new short[] {800,600});
	  put("uninstall_icon.ico", new short[] {64,64});
	  
	  put("case_insensitive.png", new short[] {30,30});
	  put("case_sensitive.png", new short[] {30,30});
	  put("height48.png", new short[] {30,30});
	  put("searchmode_contains.png", new short[] {30,30});
	  put("searchmode_endswith.png", new short[] {30,30});
	  put("searchmode_equals.png", new short[] {30,30});
	  put("searchmode_startswith.png", new short[] {30,30});
	  put("spacer.png", new short[] {30,30});
	  put("spacermode_all.png", new short[] {30,30});
	  put("spacermode_categories.png", new short[] {30,30});
	  put("spacermode_depending.png", new short[] {30,30});
	  put("spacermode_none.png", new short[] {30,30});
	  
      }};

    new HashMap() {{
	  
	put("appicon-29.png", new short[] { 29,29 });
	put("appicon-29@2x.png", new short[] { 58,58 });
	put("appicon-29@3x.png", new short[] { 87,87 });

	put("appicon-40.png", new short[] { 40,40 });
	put("appicon-40@2x.png", new short[] { 80,80 });
	put("appicon-40@3x.png", new short[] { 120,120 });


	put("appicon-50.png", new short[] { 50,50 });
	put("appicon-50@2x.png", new short[] { 100,100 });

	put("appicon-57.png", new short[] { 57,57 });
	put("appicon-57@2x.png", new short[] { 114,114 });


	put("appicon-60@2x.png", new short[] { 120,120 });
	put("appicon-60@3x.png", new short[] { 180,180 });

	put("appicon-72.png", new short[] { 72,72 });
	put("appicon-72@2x.png", new short[] { 144,144 });

	put("appicon-76.png", new short[] { 76,76 });
	put("appicon-76@2x.png", new short[] { 152,152 });

	put("appicon-83-5@2x.png", new short[] { 167,167 });
	put("appStore-icon.png", new short[] { 1024,1024 });

	put("launch-background.png", new short[] { 32,32 });

	put("launch-img.png", new short[] { 320,460 });
	put("launch-img@2x.png", new short[] { 640,960 });
	put("launch-img-568h@2x.png", new short[] { 640,1136 });

	put("launch-img-667h-Landscape.png", new short[] { 750,1334 });
	put("launch-img-667h-Portrait.png", new short[] { 750,1334 });

	put("launch-img-736h-Landscape.png", new short[] { 1242,2208 });
	put("launch-img-736h-Portrait.png", new short[] { 1242,2208 });

	put("launch-img-iOS9-667h-Landscape.png", new short[] { 1334,750 });

	put("launch-img-iOS9-736h-Landscape.png", new short[] { 2208,1242 });

	put("launch-img-Landscape~ipad.png", new short[] { 1024,748 });
	put("launch-img-Landscape~ipad@2x.png", new short[] { 2048,1496 });
	put("launch-img-Portrait~ipad.png", new short[] { 748,1004 });
	put("launch-img-Portrait~ipad@2x.png", new short[] { 1536,2008 });
	put("launch-logo.png", new short[] { 163,163 });
	put("launch-logo@2x.png", new short[] { 326,326 });
	put("launch-logo@3x.png", new short[] { 489,489 });

      }};
      
  };

  /**
   * Key under which the static block stores each tier in the name map.
   */
  public final String name;
  public final short scale;
  
  public ImageSpec(String name, short scale) {
    this.name = name;
    this.scale = scale;
  }

  /**
   * Multiplies in float and narrows to short, truncating toward zero: TIER6 (35) by 0.5f gives
   * 17.5, returned as 17; a product above 32767, such as 240 by 200f = 48000, wraps to -17536
   * after the int-to-short step.
   */
  public short scaled(float scaling) {
    return (short)(scale*scaling);
  }
}
