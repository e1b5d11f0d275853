/*
 * Lazily built singleton that reads /mission.tbd into TileMap records, then serves the name and
 * description at a shared static index. The file holds an int count, then per record a short id, a
 * UTF description and a UTF name.
 */
package unnamed;

import com.db.DBAgameMidlet;

import java.io.DataInputStream;
import java.io.IOException;

public class MissionData {

	public static MissionData instance;

	public TileMap[] missions;
	/**
	 * Static and starts at -1, so both getters return null until a valid index is set.
	 */
	public static short currentIndex = -1;

	public static MissionData getInstance() {
		if (instance == null) {
			initInstance();
		}
		return instance;
	}

	private static void initInstance() {
		instance = new MissionData();
		instance.loadMissions();
	}

	public void setCurrentIndex(short index) {
		currentIndex = index;
	}

	/**
	 * 当前任务名称, 索引无效时返回null
	 */
	public String getCurrentName() {
		if (currentIndex >= 0 && currentIndex < missions.length) {
			return missions[currentIndex].name;
		}
		return null;
	}

	/**
	 * 当前任务描述, 索引无效时返回null
	 */
	public String getCurrentDescription() {
		if (currentIndex >= 0 && currentIndex < missions.length) {
			return missions[currentIndex].description;
		}
		return null;
	}

	/**
	 * 加载任务数据
	 */
	private void loadMissions() {
		DataInputStream in = new DataInputStream(DBAgameMidlet.instance.getClass()
				.getResourceAsStream("/mission.tbd"));
		try {
			int count = in.readInt();
			// A read error mid-loop leaves the remaining slots null and the stream unclosed.
			missions = new TileMap[count];
			for (int i = 0; i < count; i++) {
				TileMap mission = new TileMap();
				mission.itemId = in.readShort();
				mission.description = in.readUTF();
				mission.name = in.readUTF();
				missions[i] = mission;
			}
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
