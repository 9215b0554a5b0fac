/*
 * Loads the load-test settings from the properties file named by LoadTestMain.pro when
 * constructed, passing a default value with each key, and keeps them in fields exposed through
 * getters and setters. JavaDmClient reads the four key fields directly, and get passes any other
 * key straight to the loaded properties.
 */
package com.d2.load.ln;

import com.d2.util.PropsFile;

public class Config {
	
	private String serverAddress;
	private int serverPort;
	private String userPrefix;
	private boolean shouldStop;
	/**
	 * This initializer is always overwritten, because the constructor calls p_init, which reads
	 * THREADNUMBERS with its own default of 5000.
	 */
	private int threads = 50;
	/**
	 * LoadTestMain compares this against elapsed whole seconds, so it is a run length in seconds.
	 */
	private long runtimes; 
	private int accountbegin=0;
	/**
	 * These four fields are package-private so that JavaDmClient.Init can read them directly.
	 */
	int encodekey1=0;
	int encodekey2=0;
	int decodekey1=0;
	int decodekey2=0;
	
	PropsFile props;
	public Config(){
		p_init();
	}
	
	private void p_init(){
		// LoadTestMain.pro must already hold the file path, so Config can only be built after main
		// has stored the first argument.
		props = new PropsFile(LoadTestMain.pro);	
		serverAddress = props.get("PROXY.LOADTEST.SERVERADDRESS", "10.10.1.45");
		serverPort = props.getInt("PROXY.LOADTEST.SERVERPORT", 11000);
		threads = props.getInt("PROXY.LOADTEST.THREADNUMBERS", 5000);
		runtimes = props.getLong("PROXY.LOADTEST.RUNTIMES", 3600000);
		accountbegin=props.getInt("PROXY.LOADTEST.ACCOUNTBEGIN", 0);
		encodekey1=props.getInt("encodekey1", 0);
		encodekey2=props.getInt("encodekey2", 0);
		decodekey1=props.getInt("decodekey1", 0);
		decodekey2=props.getInt("decodekey2", 0);
		// The prefix is fixed here and is not read from the file.
		userPrefix = "User";
	}
	
	public int getAccountBegin(){
		return accountbegin;
	}
	public String getServerAddress() {
		return serverAddress;
	}
	public void setServerAddress(String serverAddress) {
		this.serverAddress = serverAddress;
	}
	public int getServerPort() {
		return serverPort;
	}
	public void setServerPort(int serverPort) {
		this.serverPort = serverPort;
	}
	public String getUserPrefix() {
		return userPrefix;
	}
	public void setUserPrefix(String userPrefix) {
		this.userPrefix = userPrefix;
	}
	public boolean isShouldStop() {
		return shouldStop;
	}
	public void setShouldStop(boolean shouldStop) {
		this.shouldStop = shouldStop;
	}
	public int getThreads() {
		return threads;
	}
	public void setThreads(int threads) {
		this.threads = threads;
	}
	public long getRuntimes() {
		return runtimes;
	}
	public void setRuntimes(long runtimes) {
		this.runtimes = runtimes;
	}
	public String get(String key)
	{
		// Unlike p_init, this passes no default, so whatever PropsFile returns for an absent key
		// reaches the caller.
		return props.get(key);
	}
}
