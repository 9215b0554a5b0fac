/*
 * Bridges Java load-test clients to the native DmNetClient library through JNA. Init stores the
 * instance in static state, registers the single static Receiver callback, creates one
 * LoadTestThread per 64 clients, and then gives each client index an AutoClient, buffer settings,
 * optional keys and a started connection before it starts the threads. Outbound messages go
 * through send to SendData. Inbound data arrives at Receiver.invoke and from, which route user
 * messages through the static m_JavaDmClient and m_LoadTest, so Init must have set both before
 * callbacks arrive.
 */
package com.d2.load.ln;

import com.sun.jna.Callback;
import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

public class JavaDmClient {
	
	 public interface DmNetClient extends Library {
	      DmNetClient ins = Native.loadLibrary("DmNetClient", DmNetClient.class);
	      void Init(int count, Receiver call); 
	      void SetConfig(int index, int send, int sendmax, int send2, int sendmax2, int in, int inmax, int inmax2);
	      void SetKey(int index, int enkey1, int enkey2, int dekey1, int dekey2);
	      boolean ClientStart(int index, String ip, int port);
	      boolean ClientConnect(int index, String ip, int port);
	      void  SendData(int index, byte[]p, int len);
	 }
	
	 //代码要求:java测试客户端必须先接管回调，才能执行其他动作
 	
	 //回调
	 public static class Receiver implements Fp {
		      public void invoke(int index, int type, int len, Pointer buf ) {
		    	  from(index,type,len,buf);
		      }
	 }
	
	 
	 static int scount=0;
	 static JavaDmClient m_JavaDmClient;
	 static LoadTestThread[] m_LoadTest;
	 //初始化客户端
	 void Init(Config config)
	 { 
		 // This must be set before clients start, because from reaches FromDmNet only through this
		 // static reference.
		 m_JavaDmClient = this;
		 int count = config.getThreads();
		 // The thread count gives each thread room for 64 clients; for example, 5000 clients give
		 // 5000/64+1 = 79 threads. When the count is an exact multiple of 64, the last thread gets
		 // no clients.
		 int threadcount = count/64 +1;
		 m_LoadTest = new LoadTestThread[threadcount];
		 DmNetClient.ins.Init(count, fp);
		 for(int i = 0; i < threadcount; i++)
		 {
			 m_LoadTest[i]= new LoadTestThread(64,i);
		 }
		 int ab=config.getAccountBegin();
		 //启动客户端
		 for(int i = 0; i < count; i++)
		 {
			 // Each account name is "loadt" plus an offset index; with an account start of 100,
			 // client 5 becomes "loadt105".
			 m_LoadTest[i/64].AddClient(config, "loadt" + (ab+i), i);
			 //测试可以不设置
			 DmNetClient.ins.SetConfig(i,1024,20480,1024,20480,512,5120,512); 
			 //判断是否客户端需要设置解包，加包密钥
			 if(config.encodekey1!=0||config.encodekey2!=0||config.decodekey1!=0||config.decodekey2!=0)
			 {DmNetClient.ins.SetKey(i,config.encodekey1, config.encodekey2, config.decodekey1, config.decodekey2);}
			 //启动并连接到真实地址
			 DmNetClient.ins.ClientStart(i, config.getServerAddress(), config.getServerPort());
			 
		 }
		 //启动所有线程任务
		 for(int i = 0; i < threadcount; i++)
		 {
			 m_LoadTest[i].Start();
		 }
	 }
	 //向桥层SDK发消息
	 static void send(int index ,int type, SendMsg sm)
	 {	
		// The type is stamped into the message before it is serialized, so GetData includes it.
		sm.SetType(type);
		byte[] data = sm.GetData();
		DmNetClient.ins.SendData(index, data, data.length);
		sm = null;
	 }

 	//java回调函数的静态实列，包含桥接层Dmnetclient.dll 回调java 操作
	 public static Receiver fp = new Receiver();

 	//切换服务器
	public static void SwitchServer(int index, String ip, int port)
	{
		// The boolean result of ClientConnect is discarded.
		DmNetClient.ins.ClientConnect(index, ip, port);
	}	
 	    
 		//收到的消息类型
 		public static final int CLIENT_MSG_TYPE_USER = 0;
 		public static final int CLIENT_MSG_TYPE_CONNECT = 1;
 		public static final int CLIENT_MSG_TYPE_DISCONNECT = 2;
 	
 	//所有回调都到这个函数里面来
      static int count=0;
      public static void from(int index, int type, int len, Pointer  msg) {
    
  		
          byte[] buf = new byte[len];
          count++;
          // The len bytes are read out of the native buffer for every callback type, even though
          // connect and disconnect messages then do nothing.
          System.arraycopy(msg.getByteArray(0, len), 0, buf, 0, len);
          switch(type)
          {
  			case CLIENT_MSG_TYPE_CONNECT: //收到链接成功消息
  			{
  				
  			}
  			break;
  			case CLIENT_MSG_TYPE_DISCONNECT: //与服务器链接断开
  			{	
  				
  			}
  			break;			
  			case CLIENT_MSG_TYPE_USER: //收到游戏服务器的消息
  			{
  		 		RecvMsg rm = new RecvMsg(buf, len);	
  				// The user case has no break, so it falls into default, which only breaks, and the
  				// fall-through has no effect.
  				m_JavaDmClient.FromDmNet(index, rm);
  			}
  			default:			
  			break;
          }
      	
      }
      
      void FromDmNet(int index ,RecvMsg msg)
  	{
      		// The index divided by 64 picks the thread, and LoadTestThread.read then uses the
      		// index modulo 64 to pick the client; for example, index 130 goes to thread 2, client
      		// 2.
      		m_LoadTest[index/64].read(index, msg);
  	}
      //java回调函数 需要实现它
      public interface Fp extends Callback {
        String METHOD_NAME = "LogicFunc";
        void invoke(int index,int msgtype, int len, Pointer  p);
      }
}
