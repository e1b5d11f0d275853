package unnamed;

import javax.microedition.lcdui.Graphics;

public interface Entity {

	/**
	 * 重置实体
	 */
	void reset();

	/**
	 * 实体是否与指定矩形相交
	 */
	boolean intersects(int x, int y, int w, int h);

	/**
	 * 推进实体, 返回是否已完成
	 */
	boolean advance();

	/**
	 * 实体的状态更新
	 */
	void update();

	/**
	 * 接受事件响应
	 */
	void onEvent(Command event);

	/**
	 * 返回实体是否存活
	 */
	boolean isAlive();

	/**
	 * 渲染
	 */
	void render(Graphics g);

	/**
	 * 返回实体关联的对象
	 */
	Object getTarget();

}
