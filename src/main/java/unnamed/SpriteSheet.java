package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 游戏中动画的显示（二进制spr文件读取实现）
 *
 */
public class SpriteSheet {

	private boolean mirrored;
	public int layerCount; //图片数量
	public int[] partCounts;//每张图所包含的区域个数
	public SourceRect[][] parts;//区域
	public int sequenceCount; //帧动画数量
	public SlotTable[] sequences; //数据 包括帧 帧的位置矩形
	public int boxCount; //碰撞盒数量
	public IntStore[] boxes;
	public int originX; //初始位置 x
	public int originY; //初始位置 y
	public Image[] images; //图片

	//加载我们制作spr文件时用的资源文件|循环索引FrameInfo  |循环索引FrameSet|循环索引BoxInfo
	public static SpriteSheet loadFromBytes(byte[] raw, String[] resourceNames) {
		InputStream stream = new ByteArrayInputStream(raw);
		if (stream != null) {
			SpriteSheet result = parse(stream, resourceNames);
			try {
				stream.close();
				stream = null;
			} catch (IOException e) {
				e.printStackTrace();
			}
			return result;
		}
		return null;
	}

	/**
	 * Reads fields in exactly the file's order, so any change here must match the file layout.
	 * Images are loaded only after all data has parsed.
	 */
	private static SpriteSheet parse(InputStream in, String[] resourceNames) {
		SpriteSheet sheet = new SpriteSheet();
		try {
			DataInputStream stream = new DataInputStream(in);
			// readByte is signed, so a count above 127 becomes negative and the array allocation
			// throws. The catch below turns that into a null result.
			sheet.layerCount = stream.readByte();
			sheet.partCounts = new int[sheet.layerCount];
			sheet.parts = new SourceRect[sheet.layerCount][];
			 //循环图片数量
			for (int i = 0; i < sheet.layerCount; i++) {
				sheet.partCounts[i] = stream.readShort(); //区域
				sheet.parts[i] = new SourceRect[sheet.partCounts[i]];
				 //循环每张图的区域 数量
				for (int j = 0; j < sheet.partCounts[i]; j++) {
					sheet.parts[i][j] = new SourceRect();
					sheet.parts[i][j].srcX = stream.readShort();
					sheet.parts[i][j].srcY = stream.readShort();
					// The 0xFF mask keeps widths and heights in 0..255; for example, byte -56
					// becomes 200.
					sheet.parts[i][j].srcWidth = stream.readByte() & 0xFF; //宽度
					sheet.parts[i][j].srcHeight = stream.readByte() & 0xFF; //高度
				}
			}
			sheet.sequenceCount = stream.readShort();
			sheet.sequences = new SlotTable[sheet.sequenceCount];
			//循环帧数量
			for (int i = 0; i < sheet.sequenceCount; i++) {
				int s = stream.readByte() & 0xFF;
				sheet.sequences[i] = new SlotTable(s);
				SlotTable set = sheet.sequences[i];
				//帧动画渲染
				for (int j = 0; j < set.size; j++) {
					set.imageIds[j] = stream.readByte() & 0xFF;
					set.partIds[j] = stream.readShort();
					set.transforms[j] = stream.readByte() & 0xFF;
					set.xOffsets[j] = stream.readShort();
					set.yOffsets[j] = stream.readShort();
				}
				set.hasAttackRect = stream.readBoolean();
				// The attack rectangle is stored only when this flag is true. Otherwise nothing
				// is read for it.
				if (set.hasAttackRect) {
					set.attackRect.srcX = stream.readShort();
					set.attackRect.srcY = stream.readShort();
					set.attackRect.srcWidth = stream.readShort();
					set.attackRect.srcHeight = stream.readShort();
				}
				set.collisionRect.srcX = stream.readShort(); 
				set.collisionRect.srcY = stream.readShort();
				set.collisionRect.srcWidth = stream.readShort();
				set.collisionRect.srcHeight = stream.readShort();
				//显示人物模型区域
				set.bodyRect.srcX = stream.readShort();
				set.bodyRect.srcY = stream.readShort();
				set.bodyRect.srcWidth = stream.readShort();
				set.bodyRect.srcHeight = stream.readShort();
			}
			sheet.originX = stream.readByte() & 0xFF;
			sheet.originY = stream.readByte() & 0xFF;
			sheet.boxCount = stream.readShort();
			sheet.boxes = new IntStore[sheet.boxCount];
			//所有边框
			for (int i = 0; i < sheet.boxCount; i++) {
				int s = stream.readByte() & 0xFF;
				sheet.boxes[i] = new IntStore(s);
				IntStore co = sheet.boxes[i]; 
				//循环一个边框的盒子数量
				for (int j = 0; j < co.count; j++) {
					co.values[j] = stream.readShort();
					// Only the first of the three shorts is kept. The other two are read just to
					// keep the stream aligned.
					stream.readShort();
					stream.readShort();
				}
				co.dirty = stream.readBoolean();
			}
			stream.close();
			stream = null;
		} catch (Exception localException) {
			localException.printStackTrace();
			return null;
		}
		// This is outside the try, so resourceNames must not be null.
		sheet.images = new Image[resourceNames.length];
		for (int i = 0; i < resourceNames.length; i++) {
			//加载方式固定为 2
			switch (2) {
				case 1:
					sheet.images[i] = RandomUtil.loadImage(resourceNames[i], (byte) 4);
					break;
				case 2:
					sheet.images[i] = RandomUtil.loadImage(resourceNames[i], (byte) 3);
					break;
				default:
					break;
			}
		}
		return sheet;
	}
	//加载sprt文件
	public static SpriteSheet loadFromResource(String resourceNamePrefix, String[] resourceNames) {
		try {
			byte[] srcbytes = RandomUtil.readAll(new RandomUtil().getClass().
				getResourceAsStream(resourceNamePrefix));
			byte[] desbytes = ResourceReader.read(srcbytes);

			return loadFromBytes(desbytes, resourceNames);
		} catch (Exception e) {
			System.out.println(new StringBuffer().append("资源错误   ").append(resourceNamePrefix).toString());
			e.printStackTrace();
		}
		return null;
	}
	//人物动画渲染
	public void paintSequence(Graphics g, int index, int x, int y) {
		SlotTable set = this.sequences[index]; //里面玩家的动画帧
		// Also returns after releaseImages has been called.
		if ((set == null) || (this.images == null)) {
			return;
		}
		for (int i = 0; i < set.size; i++) { //总帧数
			int image = set.imageIds[i]; //动画的索引
			int part = set.partIds[i]; //取每个动画的某一帧

			if (part >= this.partCounts[image]) { //当前帧 > 最高帧数
				continue;
			}
			SourceRect s = this.parts[image][part];
			int srcX = s.srcX;
			int srcY = s.srcY;
			int srcWidth = s.srcWidth;
			int srcHeight = s.srcHeight;

			int trans = set.transforms[i];
			int drawX = set.xOffsets[i];
			int drawY = set.yOffsets[i];

			if (this.mirrored) {
				// Mirroring flips the offset around x. For example, drawX 10 and width 20 give
				// -30, so the region ends at -10.
				drawX = (drawX + srcWidth) * -1;
			}
			if (this.images[image] != null) {
				RandomUtil.drawRegion(g, this.images[image], srcX, srcY, srcWidth, srcHeight, trans, x
						+ drawX, y + drawY);
			}
		}
	}

	public void releaseImages() {
		this.images = null;
	}

	public int getBoxCount() {
		return this.boxCount;
	}
}
