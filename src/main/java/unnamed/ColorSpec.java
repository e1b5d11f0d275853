/*
 * Parses a text style tag into a font colour, a border colour or an icon number, giving null for
 * any tag it cannot accept, including one that throws while parsing.
 */
package unnamed;

//文字样式：字色、边框色或图标编号
public class ColorSpec {

	/**
	 * Colours picked by an s-prefixed index, so fc=s3 gives 0xFFFF00 and s7 is rejected.
	 */
	public static final int[] PALETTE = {
			0xFF0000, 0x2E6E03, 0xFF, 0xFFFF00, 0xB014F8, 0xF85514, 0xFFFFFF };
	/**
	 * 16777215 is 0xFFFFFF, the colour that default restores; border -1 is what default sets, and
	 * imageId -1 means no icon, as hasImageId tests.
	 */
	public int color = 16777215;
	public int borderColor = -1;
	public int imageId = -1;

	public ColorSpec() {
	}

	public ColorSpec(int c, int bc) {
		this.color = c;
		this.borderColor = bc;
	}

	public ColorSpec(ColorSpec colorSpec) {
		this.color = colorSpec.color;
		this.borderColor = colorSpec.borderColor;
		this.imageId = colorSpec.imageId;
	}

	public boolean hasImageId() {
		return this.imageId != -1;
	}

	public static ColorSpec parse(String tagText) {
		//ColorSpec 样式 
		ColorSpec spec = new ColorSpec();

		try {
			if (tagText.startsWith("id")) { //图标
				// Icon tags need TextPager.iconRenderer and an id below its getCount.
				if (TextPager.iconRenderer == null) {
					return null;
				}
				spec.imageId = Integer.parseInt(tagText.substring(
						tagText.indexOf('=') + 1));
				if ((spec.imageId < 0)
						|| (spec.imageId >= TextPager.iconRenderer.getCount())) {
					return null;
				}
			} else if (tagText.startsWith("default")) {//默认字颜色
				spec.color = 16777215;
				spec.borderColor = -1;
			} else if (tagText.startsWith("fc")) {//纯字、边框字
				// Each ;-separated element needs an '='; fc and bc take default, s with a palette
				// index, or hex, so fc=FF8800;bc=s0 gives 0xFF8800 and 0xFF0000. Elements naming
				// neither are skipped.
				String[] elements = RandomUtil.split(tagText, ';');
				for (int i = 0; i < elements.length; i++) {
					if (elements[i].indexOf('=') == -1) {
						return null;
					}
					String value = elements[i].substring(elements[i].indexOf('=') + 1);

					if (elements[i].startsWith("fc")) {
						if (value.equals("default")) {
							spec.color = 16777215;
						} else if (value.startsWith("s")) {
							spec.color = Integer.parseInt(value.substring(1));
							if ((spec.color < 0) || (spec.color >= PALETTE.length)) {
								return null;
							}
							spec.color = PALETTE[spec.color];
						} else {
							spec.color = Integer.parseInt(value, 16);
							if ((spec.color < 0) || (spec.color > 16777215)) {
								return null;
							}
						}
					} else if (elements[i].startsWith("bc")) {
						if (value.equals("default")) {
							spec.borderColor = -1;
						} else if (value.startsWith("s")) {
							spec.borderColor = Integer.parseInt(value.substring(1));
							if ((spec.borderColor < 0)
									|| (spec.borderColor >= PALETTE.length)) {
								return null;
							}
							spec.borderColor = PALETTE[spec.borderColor];
						} else {
							spec.borderColor = Integer.parseInt(value, 16);
							if (spec.borderColor > 16777215) {
								return null;
							}
						}
					}
				}
			} else {
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();

			return null;
		}
		return spec;
	}

	public String toString() {
		if (hasImageId()) {
			return new StringBuffer().append(" imageid = ").append(this.imageId).
					toString();
		}
		return new StringBuffer().append("Color = ").append(this.color).append(" ").
				append(this.borderColor).toString();
	}
}
