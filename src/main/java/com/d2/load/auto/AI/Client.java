/*
 * Keeps this bot's local copy of the game world and runs its AI handlers. AutoClient feeds it
 * server messages that add, move, update or remove ObjectEntity records in an ObjectMaster. AI
 * objects registered through AddAI live in a HeartMaster and only run after the player's own
 * object has arrived and set m_Start. The AI reads state through the query methods and acts
 * through Custom and SelectNpc, which send back through AutoClient.SendToServer. DelAll wipes the
 * view and pauses the AI when the server is switched.
 */
package com.d2.load.auto.AI;

import com.d2.load.ln.Config;
import com.d2.serv.ServerPublic.PlatObject;
import com.d2.serv.game.Kernel.Tools.VarList;
import com.d2.serv.game.Public.LogicTool;
import com.d2.util.CollectionUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class Client implements IClient {
	ObjectMaster	m_ObjectMaster	= new ObjectMaster();
	HeartMaster		m_HeartMaster	= new HeartMaster();
	AutoClient m_AutoClient;
	boolean					m_Start	= false;
	Config m_Config;
	Client(AutoClient c) {
		m_AutoClient = c;
	}

	void SetConfig(Config config) {
		m_Config = config;
	}

	public String GetConfigValue(String key) {
		return m_Config.get(key);
	}

	/**
	 * The random addition from RandInt(0, 20000) staggers many bots registering the same AI so
	 * their heartbeats do not line up.
	 */
	public void AddAI(IAI ai, int frequency) {
		int rand = LogicTool.RandInt(0, 20000);
		m_HeartMaster.AddHeart(ai,frequency + rand);
	}

	/**
	 * Does nothing until the self object arrives; each heartbeat then runs its AI only when
	 * CanRunHeart allows.
	 */
	void Run() {
		if (m_Start)
			for (int i = 0; i < m_HeartMaster.GetHeartCount(); i++) {
				if (m_HeartMaster.CanRunHeart(i))
					m_HeartMaster.GetAI(i).Run(this);
			}
	}

	public float PosX(OBJID id) {
		return m_ObjectMaster.PosX(id);
	}

	public float PosZ(OBJID id) {
		return m_ObjectMaster.PosZ(id);
	}

	/**
	 * Reads the ids from the keys obj1, obj2 and obj3; ToPo writes them back under the same keys.
	 */
	OBJID ToOBJID(PlatObject obj) {
		OBJID id = new OBJID();
		id.m_Obj1 = obj.getInt("obj1");
		id.m_Obj2 = obj.getInt("obj2");
		id.m_Obj3 = obj.getInt("obj3");
		return id;
	}

	PlatObject ToPo(OBJID id) {
		PlatObject po = new PlatObject();
		po.put("obj1", id.m_Obj1);
		po.put("obj2", id.m_Obj2);
		po.put("obj3", id.m_Obj3);
		return po;
	}

	/**
	 * Keeps only player objects or the bot's own object and returns false for all others. A
	 * missing or bad "isself" is printed and treated as false.
	 */
	boolean AddObject(PlatObject info) {
		// 得到基本属性
		boolean isself = false;
		try {
			isself = info.getBoolean("isself");
		}catch(Throwable e) {
			System.out.println(info.toString());
		}
		OBJID objid = ToOBJID(PlatObject.fromObject(info.get("objid")));
		int objtype = info.getInt("objtype");
		if (objtype != ObjectMaster.TYPE_PLAYER && (!isself)) {
			// 非人或者非是自己
			return false;
		}
		String classname = info.getString("classname");
		String config = "";
		if (info.containsKey("config")) {
			config = info.getString("config");
		}
		PlatObject parent = PlatObject.fromObject(info.get("parent"));
		PlatObject box = PlatObject.fromObject(info.get("box"));
		float x = (float) info.getDouble("x");
		float z = (float) info.getDouble("z");
		PlatObject property = PlatObject.fromObject(info.get("property"));
		PlatObject record = PlatObject.fromObject(info.get("record"));
		// 生成对象数据
		ObjectEntity obj = new ObjectEntity();
		obj.m_ID = objid;
		obj.m_ObjectType = objtype;
		obj.m_ClassName = classname;
		obj.m_Config = config;
		obj.m_Parent = ToOBJID(parent);
		obj.m_X = x;
		obj.m_Z = z;

		// Box表
		Set boxro = box.entrySet();
		if (!CollectionUtils.isEmpty(boxro)) {
			Iterator it = boxro.iterator();
			while (it.hasNext()) {
				Map.Entry v = (Map.Entry) it.next();
				String name = (String) v.getKey();
				Object value = v.getValue();
				obj.AddBox(name, ToOBJID(PlatObject.fromObject(value)));
			}
		}

		// Property表
		Set setpro = property.entrySet();
		if (!CollectionUtils.isEmpty(setpro)) {
			Iterator it = setpro.iterator();
			while (it.hasNext()) {
				Map.Entry v = (Map.Entry) it.next();
				String name = (String) v.getKey();
				Object value = v.getValue();
				obj.AddProperty(name, value);
			}
		}

		// record表
		Set recpro = record.entrySet();
		if (!CollectionUtils.isEmpty(recpro)) {
			Iterator it = recpro.iterator();
			while (it.hasNext()) {
				// 添加一张record表
				Map.Entry v = (Map.Entry) it.next();
				String recname = (String) v.getKey();
				PlatObject recvalue = PlatObject.fromObject(v.getValue());

				// Rows are stored under keys "r0", "r1" … and cells under "c0", "c1" …, read by
				// count. E.g. a record of size 2 reads r0 and r1, and each row is appended by
				// passing row -1.
				String r = "r";
				String c = "c";
				obj.AddRecord(recname);
				// 添加rows
				for (int j = 0; j < recvalue.size(); j++) {
					PlatObject rowsvalue = PlatObject.fromObject(recvalue.get(r + j));
					ArrayList<Object> rv = new ArrayList<Object>();
					// 添加一行数据
					for (int k = 0; k < rowsvalue.size(); k++) {
						Object value = rowsvalue.get(c + k);
						rv.add(value);
					}
					obj.SetRecordRows(recname, -1, rv);
				}
			}
		}

		// Type 16 is a container (背包). SetCap first fills cap empty slots, then each child key is
		// parsed as a slot index. An index at or above cap makes List.set throw.
		if (objtype == 16) {
			// 表示为背包
			int cap = info.getInt("cap");
			obj.SetCap(cap);
			PlatObject childpo = PlatObject.fromObject(info.get("child"));
			Set setchild = childpo.entrySet();
			if (!CollectionUtils.isEmpty(setchild)) {
				Iterator it = setchild.iterator();
				while (it.hasNext()) {
					Map.Entry v = (Map.Entry) it.next();
					Integer index = Integer.valueOf(v.getKey().toString());
					OBJID child = ToOBJID(PlatObject.fromObject(v.getValue()));
					obj.SetChild(index, child);
				}
			}
		}

		// Receiving the self object is what starts the AI in Run.
		if (isself) {
			m_ObjectMaster.SetSelf(obj);
			m_Start = true;
		}
		else {
			m_ObjectMaster.AddObject(objid, obj);
		}
		return true;
	}

	/**
	 * Every key except "objid" is written as a property, and changes for unknown objects are
	 * ignored.
	 */
	boolean PropertyChange(PlatObject msg) {
		OBJID objid = ToOBJID(PlatObject.fromObject(msg.get("objid")));
		// 判断对象是否存在
		ObjectEntity obj = m_ObjectMaster.GetObject(objid);
		if (obj == null)
			return false;
		// 修改属性表的数据
		Set setpro = msg.entrySet();
		if (!CollectionUtils.isEmpty(setpro)) {
			Iterator it = setpro.iterator();
			while (it.hasNext()) {
				Map.Entry v = (Map.Entry) it.next();
				String name = (String) v.getKey();
				if (name.equals("objid")) {
					continue;
				}
				Object value = v.getValue();
				obj.SetProperty(name, value);
			}
		}
		return false;
	}

	boolean PosChange(PlatObject info) {
		OBJID objid = ToOBJID(PlatObject.fromObject(info.get("objid")));
		float x = (float) info.getDouble("x");
		float z = (float) info.getDouble("z");
		// 修改对象的坐标
		ObjectEntity obj = m_ObjectMaster.GetObject(objid);
		if (obj == null)
			return false;
		// When the bot itself moves, the whole view is dropped and only its own coordinates are
		// updated. When any other object moves, it is removed rather than moved.
		if (m_ObjectMaster.IsSelf(obj)) {
			// 清除视野内的所有对象
			for (int i = m_ObjectMaster.GetNpcCount() - 1; i >= 0; i--) {
				m_ObjectMaster.DelObject(m_ObjectMaster.GetNpc(i));
			}
			for (int i = m_ObjectMaster.GetPlayerCount() - 1; i >= 0; i--) {
				m_ObjectMaster.DelObject(m_ObjectMaster.GetPlayer(i));
			}
			// 设置自己的坐标
			m_ObjectMaster.m_Self.m_X = x;
			m_ObjectMaster.m_Self.m_Z = z;
		}
		else {
			// 删除对象
			m_ObjectMaster.DelObject(obj);
		}
		return true;
	}

	boolean DelObject(PlatObject info) {
		OBJID objid = ToOBJID(PlatObject.fromObject(info.get("objid")));
		ObjectEntity obj = m_ObjectMaster.GetObject(objid);
		if (obj == null)
			return false;
		m_ObjectMaster.DelObject(obj);
		return true;
	}

	/**
	 * A fresh ObjectMaster replaces the cleared one, and m_Start stays false until the next self
	 * object.
	 */
	void DelAll() {
		m_Start = false;
		m_ObjectMaster.Clear();
		m_ObjectMaster = new ObjectMaster();
	}

	/**
	 * Arguments are stored under integer keys 0 to n−1, with their types in a parallel object.
	 * Both are embedded as strings and sent as type 54, and null args send empty ones.
	 */
	public boolean Custom(int customid, VarList args) {
		PlatObject po = new PlatObject();
		po.put("customid", customid);
		// transfor_parm
		PlatObject parm = new PlatObject();
		PlatObject type = new PlatObject();
		if (args != null) {
			for (int i = 0; i < args.Size(); i++) {
				parm.put(i, args.GetValue(i));
				type.put(i, args.Type(i));
			}
		}
		po.put("parm", parm.toString());
		po.put("type", type.toString());
		m_AutoClient.SendToServer(54, po);
		return true;
	}

	public OBJID GetSelf() {
		return m_ObjectMaster.m_Self.m_ID;
	}

	public int GetNpcCount() {
		return m_ObjectMaster.GetNpcCount();
	}

	/**
	 * An unknown index yields a fresh OBJID rather than null.
	 */
	public OBJID GetNpc(int index) {
		ObjectEntity obj = m_ObjectMaster.GetNpc(index);
		if (obj == null)
			return new OBJID();
		return obj.m_ID;
	}

	/**
	 * Sends the id as a serialized string with type 1 in a type 53 message.
	 */
	public void SelectNpc(OBJID id) {
		PlatObject po = new PlatObject();
		po.put("objid", ToPo(id).toString());
		po.put("type", 1);
		m_AutoClient.SendToServer(53, po);
	}

	/**
	 * Returns 0 for a missing object or property. A stored value that is not an Integer makes the
	 * cast throw.
	 */
	public int QueryInt(OBJID id, String pro) {
		ObjectEntity obj = m_ObjectMaster.GetObject(id);
		if (obj == null)
			return 0;
		Object v = obj.QueryProperty(pro);
		if (v == null)
			return 0;
		return (Integer) v;
	}

	/**
	 * Returns "" for a missing object or property.
	 */
	public String QueryString(OBJID id, String pro) {
		ObjectEntity obj = m_ObjectMaster.GetObject(id);
		if (obj == null)
			return "";
		Object v = obj.QueryProperty(pro);
		if (v == null)
			return "";
		return (String) v;
	}

}
