package com.d2.load.ln;

import com.d2.load.auto.AI.AutoClient;

import java.util.ArrayList;
import java.util.List;

/**
 * 该类用于控制压测线程，通过AddClient方法向线程添加客户端
 * **/
public class LoadTestThread  implements Runnable{
	Thread m_Thread = null;
	volatile boolean m_Start = false;
	List<AutoClient> m_Client = new ArrayList<AutoClient>();

	int m_Count;
	int m_Index;
	int m_Created = 0;
	public LoadTestThread(int count, int index)
	{
		m_Count = count;
		m_Index = index;
	}
	
	public void AddClient(Config config, String un, int index)
	{
		AutoClient client = new AutoClient(this,config, un,index);
		m_Client.add(client);		
	}
	
	void Start()
	{
		// Calling Start twice does nothing, so one thread runs per instance.
		if(m_Start)
		{
			return;
		}
		m_Start = true;
		m_Thread = new Thread(this ,"LoadTestThread:" + m_Index);
		m_Thread.start();
	}
	
	public void CloseThread() throws InterruptedException
	{
		// The loop stops only after finishing its current pass over all clients.
		m_Start = false;
		if (Thread.currentThread() != m_Thread) m_Thread.join();
	}
	// Create mode: a client with its role calls this on the thread's own loop; the thread, shared by
	// up to 64 clients, stops once every one of them has a role.
	public void Created() throws InterruptedException
	{
		if (++m_Created == m_Client.size()) CloseThread();
	}
	//向桥层发消息
	public void send(int index ,int type, SendMsg p)
	{
		JavaDmClient.send(index, type, p);
	}

	public void run() {
		
		while(m_Start)
		{
			try {
				// Every client of this thread is driven in turn, then the thread pauses 1 ms so
				// the loop does not spin.
				for(int i = 0; i < m_Client.size(); i++)
				{					
					m_Client.get(i).Run();
				}
				Thread.sleep(1);
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	
	public void SwitchServer(int index, String ip, int port)
	{
		JavaDmClient.SwitchServer(index, ip, port);
	}
	//桥层收到消息，到这个函数里面来
	public void read(int index, RecvMsg rp)
	{
		// The global index is reduced with m_Count (64) to the position in this thread's list, so
		// clients must be added in index order.
		m_Client.get(index%m_Count).add(rp);
	}
	
}
