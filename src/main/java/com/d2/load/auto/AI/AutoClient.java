/*
 * Drives one simulated game client for the load test: a receiving thread queues incoming messages
 * with add, and Run, called repeatedly, ticks the AI, takes the queued batch under the lock and
 * passes each message through read and LogicMsg. A type 1 message triggers a login, sent as type 2
 * normally or as type 4 after a server switch, while most other types are parsed into a PlatObject
 * and routed to Client to keep its world view current. A type 100 message stores new credentials
 * and an address and sets m_SwitchFlag to 1. Run calls SwitchServer 3 seconds later and sets the
 * flag to 2, and the next type 1 login resets it to 0. While the flag is nonzero, SendToServer
 * drops every outgoing game message.
 */
package com.d2.load.auto.AI;

import com.d2.core.client.service.ServiceException;
import com.d2.load.auto.AiLogic.AIMain;
import com.d2.load.ln.Config;
import com.d2.load.ln.LoadTestThread;
import com.d2.load.ln.RecvMsg;
import com.d2.load.ln.SendMsg;
import com.d2.serv.ServerPublic.PlatObject;
import com.d2.serv.game.Public.LogicTool;

import java.util.LinkedList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class AutoClient {
	static int			m_NameSerial	= 0;
	public LoadTestThread	m_Send;
	Client				m_Client		= new Client(this);
	Config m_Config;
	/**
	 * Local time minus the "time1" value from the last type 70 message, in milliseconds.
	 */
	long				m_Time;
	int					m_SwitchFlag	= 0;													// 0未切换 1正在切换 2已经切换
	String				m_Account;
	String				m_Psw;
	String				m_SwitchIP;
	int					m_SwitchPort;
	/**
	 * Moment the type 100 message arrived; Run waits 3000 ms from here before switching.
	 */
	long				m_SwitchTime;
	/**
	 * Identifies this client in every send and SwitchServer call on the shared LoadTestThread.
	 */
	int					m_Index;
													
	static long m_MsgCount = 0;	//消息数量
	static long m_AllTime = 0;	//总时间
	static long m_MaxTime = 0;	//网络最大延迟
	/**
	 * Guards m_MsgList, which add fills from the receiving thread and Run swaps out on its own
	 * thread.
	 */
	Lock             m_Lock         = new ReentrantLock();
	LinkedList<RecvMsg>  m_MsgList      = new LinkedList<RecvMsg>();
	/**
	 * Time the last non-empty batch was taken; Run warns when ten minutes pass without one.
	 */
	long m_flagtime = System.currentTimeMillis();

	/**
	 * The Client gets the config before AIMain is bound to it. The AI then registered only runs
	 * once Client.Run sees the player's own object arrive.
	 */
	public AutoClient(LoadTestThread send, Config config, String account,int index) {
		m_Client.SetConfig(config);							// 得到配置
		AIMain aic = new AIMain();							// 生产AI的管理类
		aic.SetClient(m_Client);							// 将客户端与AI管理类绑定
		aic.AI_Main();
		m_Account = account;
		m_Send = send;
		m_Config = config;
		m_Index = index;
	}

	/**
	 * Serializes the object to text and sends it in a SendMsg sized as text length plus 5; e.g. 20
	 * bytes of text gives a 25-byte message. Nothing is sent while a switch is pending or done.
	 */
	void SendToServer(int type, PlatObject sendobj) {
		
		byte[] temp = sendobj.toString().getBytes();
		
		SendMsg sm = new SendMsg(5 + temp.length);
		sm.AddString(temp, temp.length);
		if (m_SwitchFlag == 0) {
			m_Send.send(m_Index, type, sm);
		}
	}

	public void Run() {
		
		long now = System.currentTimeMillis();
		// 10 * 60 * 1000 = 600000 ms; resetting m_flagtime repeats the warning at most once per
		// ten minutes.
		if ((now - m_flagtime) > 10 * 60 * 1000){
			System.out.println("no recv msg!:" + m_Account);
			m_flagtime = now;
		}
		
		m_Client.Run();
		
		try {
			LinkedList<RecvMsg>  msg = null;
	        	// Swapping in a fresh list keeps the lock short, and it leaves the taken batch
	        	// owned only by this thread while it is processed.
	        	m_Lock.lock();
	        if (m_MsgList.size() > 0){
	        	msg = m_MsgList;
	        	m_MsgList = new LinkedList<RecvMsg>();
	        }
	        m_Lock.unlock();
	        
	        if (msg != null ){
	        	m_flagtime = now;
		        for (RecvMsg aMsg: msg){
		        	// One message that fails does not drop the rest of the batch.
		        	try {
		        		read(aMsg);
		        	}catch(Throwable e) {
		        		e.printStackTrace();
		        	}
		        }
		        msg.clear();
		        msg = null;
	        }
	        
	        }catch(Throwable e) {
	        		e.printStackTrace();
	        }
        
		
		// If the switch was requested at time t, SwitchServer runs on the first Run at or after t
		// + 3000 ms.
		if (m_SwitchFlag == 1) {
			if (System.currentTimeMillis() - m_SwitchTime >= 3000) {
				m_Send.SwitchServer(m_Index,m_SwitchIP, m_SwitchPort);
				m_SwitchFlag = 2;
			}
		}
	}
	
	public void add(RecvMsg rp){
		m_Lock.lock();
		m_MsgList.add(rp);
		m_Lock.unlock();
	}

	int	readCount	= 0;

	public void read(RecvMsg rp) throws ServiceException {
		int type = rp.GetType();
		if (type == 1) {
			// First login uses the account with the fixed password literal. Each string is added
			// with its length plus one, and the buffer holds 5 + account length + 5 + password
			// length.
			if (m_SwitchFlag == 0) {
				String psw = "PASSWORD_PLACEHOLDER";
				byte[] acc = m_Account.getBytes();
				byte[] psw_b = psw.getBytes();
				SendMsg sm = new SendMsg(5 + acc.length + 5 + psw_b.length);
				sm.AddString(acc, acc.length + 1);
				sm.AddString(psw_b, psw_b.length + 1);
				m_Send.send(m_Index,2,sm);
			} else {
				byte[] acbyte = m_Account.getBytes();
				byte[] pswbyte = m_Psw.getBytes();
				SendMsg sm = new SendMsg(5 + acbyte.length + 5+ pswbyte.length);
				sm.AddString(acbyte, acbyte.length + 1);
				sm.AddString(pswbyte, pswbyte.length + 1);
				m_SwitchFlag = 0;
				m_Send.send(m_Index,4,sm);
			}
		} else if (type == 75||type==2) {
			// 这两类消息不做处理

		} else {
			String str = rp.GetString();
			// Post-increment logs the first message and then every 20000th one (counts 0, 20000,
			// 40000 …).
			if (readCount++ % 20000 == 0) {
				System.out.println("name:"+m_Account+" type:"+type+",obj:"+str);
			}
			PlatObject parmObject;
			// A message that cannot be parsed is logged and dropped, and LogicMsg never sees it.
			try {
				parmObject = new PlatObject(str);
			}catch(Throwable e ) {
				e.printStackTrace();
				System.out.println("!!!!!!!!!!!!!!!!!!name:"+m_Account+" type:"+type+",obj:"+str);
				return;
			}
			
			LogicMsg(type, parmObject);
		}

	}

	/**
	 * Types not listed in the switch are ignored.
	 */
	void LogicMsg(int type, PlatObject pomsg) {
		switch (type) {
			case 51: {
				// With no role a new one is requested; with roles, "create" mode counts this
				// client as created (the sending thread stops once all its clients are), otherwise
				// the role list is echoed back as type 52.
				int roledata = pomsg.getInt("rolecount");
				// With no role a new one is requested; with roles, "create" mode counts this client as
				// created (the sending thread stops once all its clients are), otherwise the role list
				// is echoed back as type 52.
				if (roledata <= 0) {
					PlatObject sendobj = new PlatObject();
					sendobj.put("type", 2);
					m_NameSerial++;
					sendobj.put("name", m_Account);
					sendobj.put("sex", 1);
					sendobj.put("clothing", 1);
					int na = LogicTool.RandInt(0, 4);
					sendobj.put("nation", na);
					SendToServer(51, sendobj);
				} else {
					String mode = m_Config.get("mode");
					if (mode != null && mode.equals("create")) {
						try {
							m_Send.Created();
						}
						catch (InterruptedException e) {
							e.printStackTrace();
						}
					} else {
						SendToServer(52, pomsg);
					}
				}
				break;
			}
			case 53: {
				m_Client.AddObject(pomsg);
				break;
			}
			case 54: {
				m_Client.PosChange(pomsg);
				break;
			}
			case 55: {
				m_Client.PropertyChange(pomsg);
				break;
			}
			case 57: {
				m_Client.DelObject(pomsg);
				break;
			}
			case 70: {
				// E.g. time1 stamped 1000 ms before local now gives m_Time = 1000, which includes
				// any clock offset between the two sides.
				long time = pomsg.getLong("time1");
				m_Time = System.currentTimeMillis() - time;
				break;
			}
			case 100: {

				// Clearing the world also stops the AI until the new server sends the player's own
				// object again.
				m_Client.DelAll();
				m_Account = pomsg.getString("account");
				m_Psw = pomsg.getString("psw");
				m_SwitchIP = pomsg.getString("ip");
				// A port that is not numeric throws here, before the flag is set; Run's
				// per-message catch then logs it.
				m_SwitchPort = Integer.valueOf(pomsg.getString("port")).intValue();
				m_SwitchTime = System.currentTimeMillis();
			
				m_SwitchFlag = 1;
				break;
			}
		}
		pomsg= null;
	}
}
