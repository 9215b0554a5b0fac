/*
 * Serves as the load-test entry point. main stores the properties path from the first argument
 * before constructing, because Config reads it. run starts every client through JavaDmClient.Init,
 * then checks every 10 seconds and exits the process once the elapsed seconds reach the configured
 * runtimes.
 */
package com.d2.load.ln;

import com.d2.core.client.service.ServiceInit;

/**
 * 该类为压力测试的入口点
 * **/
public class LoadTestMain extends Thread{
	
	private Config config;
	private boolean shouldStop = false;
	private long starttimes = System.currentTimeMillis();
	public static String pro = null;
	JavaDmClient m_JavaClient = new JavaDmClient();
	public LoadTestMain(){	
		config = new Config();
		ServiceInit.instance().initOnceOnly();
	}
	
	public void run()
	{		
		//开启线程用c++动态库来开辟空间线程连接网络游戏。
		m_JavaClient.Init(config);
		//主线程开始循环监控运行时间，到时间退出进程
		while(!shouldStop){
			long curtimes = System.currentTimeMillis();
			// With runtimes at 3600, the process exits after roughly one hour, late by up to 10
			// seconds.
			if((curtimes - starttimes)/1000 >= config.getRuntimes()){
				config.setShouldStop(true);
				shouldStop = true;					
				System.exit(1);
			}
			try {
				Thread.sleep(10000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	 public static void main(String[] args)
	 {
		 pro=args[0];
		 LoadTestMain l = new LoadTestMain();
		 l.start();
	 }
	 
	 
}
