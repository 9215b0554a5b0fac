/*
 * Alarm-service client delegate that sends queued requests from one background queue thread
 * instead of the caller's thread. process hands queued requests to QueuedSendStrategy, which drops
 * requests once the queue passes size limits, letting important requests through up to a higher
 * limit than unimportant ones. Importance comes from a per-thread flag set by setUnimportant and
 * consumed by the next queued request on that thread. addListeners installs a greeter whose
 * prebuilt HELLO requests carry this host's name.
 */
package com.d2.core.client.alarm;

import com.d2.core.client.service.GreetInfo;
import com.d2.core.client.service.GreeterDef;
import com.d2.core.client.service.HelloInfo;
import com.d2.core.client.service.ReqProcessor;
import com.d2.core.client.service.Request;
import com.d2.core.client.service.ServiceException;
import com.d2.io.WPacket;
import com.d2.util.Props;
import com.d2.util.collection.QueueList;
import com.d2.util.collection.QueueListener;
import com.d2.util.collection.QueueThread;

import java.io.Serializable;
import java.net.InetAddress;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ClientDelegate
    extends com.d2.core.client.proxy.ClientDelegate<AlertServiceWorker> {

  public final static Log      log      = LogFactory.getLog(ClientDelegate.class);

  private QueuedSendStrategy sendQueue;
  /**
   * Set to zero whenever a hello request is handed out; the queue thread then stamps it with the
   * time of the next send that does not throw.
   */
  private long assumeConnected ;  // time connection was assumed "active"
  private static ThreadLocal<Boolean> unimportant = new ThreadLocal<Boolean>() ;

    protected void addListeners(ReqProcessor reqProcessor){
        InetAddress iaddr = null;
        String hostname = null;

        try {
            iaddr = InetAddress.getLocalHost();
        }
        catch (Exception e) {
            log.info("ServiceInit.init: Geez, couldn't get an InetAddress for local host! exc = " + e);
            // The name falls back to "UNKNOWN" so the greeter can still be built.
            hostname = "UNKNOWN";
        }

        if (iaddr != null) {
            hostname = iaddr.getHostName();
        }

        reqProcessor.setGreeter(new GreeterDef(new MyGreetInfo(hostname)));



    }

    public Serializable process(Request req, boolean useQueue) throws ServiceException {
        if (useQueue) {
            // Returns null at once without waiting for the send; importance is captured now
            // because the flag lives in this caller thread's ThreadLocal, which the queue thread
            // cannot see.
            getQueue().send(new RequestHolder(req, isImportant()));
            return null;
        }

        return super.process(req, useQueue);
    }

    /**
     * Synchronized so concurrent first queued sends share one queue thread instead of each
     * creating its own.
     */
    private synchronized QueuedSendStrategy getQueue() {
        if (sendQueue == null) {
            sendQueue = new QueuedSendStrategy();
        }
        return sendQueue;
    }
    public static void setUnimportant(boolean b){
    	unimportant.set(b);
    }
    /**
     * Defaults to important when no flag is set; reading the flag also clears it, so one
     * setUnimportant call affects at most one queued request.
     */
    private boolean isImportant(){
    	boolean important = true;
    	if (unimportant.get() != null){
    		important = !unimportant.get().booleanValue();
    		unimportant.remove(); //if it's being set again it will be via the thread/queue entry and it's associated Alert being processed
    	} 
    	return important;
    }

    class QueuedSendStrategy {
        private QueueThread queue;

        private int maxQueueSize =
            Props.instance().getEnvProps().getInt("alarm.service.maxQueueSize", 20);

        private int unimportantWatermark =
        		Props.instance().getEnvProps().getInt("alarm.service.unimportantAlertsInQueue", 5);

        public QueuedSendStrategy() {


            queue = new QueueThread(new QueueListener() {
                public void process(Object obj) {
                    Request req = (Request)obj;
                    req.setBlocking(false);

                    // send the packet.  we must catch all exceptions that occur.  if we don't, an
                    // exception will kill this queue thread.
                    long t1 = System.currentTimeMillis();
                    try {
                        getRequestProcessor().process(req);
                        if (assumeConnected <= 0) assumeConnected = System.currentTimeMillis();
                    }
                    catch (Exception e) {
                        log.warn("AlertService client.process: Exc = " + e);
                    }
                    long diff = System.currentTimeMillis() - t1;
                    // The elapsed time also counts attempts that threw, so a slow failure is
                    // reported here as well.
                    if (diff > 1000) {
                        log.warn("AlertService client TOOK: " + diff + " msecs to write a packet! saddr = " +req.getServiceAddress());
                    }
                }
            }, new QueueList(), "AlertQueueThread");

        }


        public void send(RequestHolder reqHolder) {
             int queueSize = queue.size();
            // With the defaults 20 and 5: with 3 waiting, any request is added; with 6 waiting, an
            // unimportant request is dropped but an important one is added; with 21 waiting, even
            // an important one is dropped.
            if ((queueSize > unimportantWatermark)&& (!reqHolder.isImportant || (queueSize > maxQueueSize))) {
                log.error("AlertService client can't send alerts as it's queue is full");
            } else {
                queue.add(reqHolder.request);
            }
        }


    }

    class MyGreetInfo implements GreetInfo {
        Request reqInit = null;
        Request reqRecon ;

        MyGreetInfo(String client) {
            try {
                // The hello method's request byte is looked up by reflection so both packets carry
                // it; a missing method becomes a RuntimeException that stops the greeter from
                // being built.
                int reqByte = getInterfaceHandler().getRequestByte(
                    AlertServiceWorker.class.getMethod(
                    "hello", new Class[] {HelloInfo.class}));

                WPacket wp1 = new WPacket();
                wp1.writeLongNx(getInterfaceHandler().getInterfaceSerialVersion());
                wp1.writeIntNx(reqByte);
                // Both hello packets follow the same layout: interface serial version, request
                // byte, argument count, then the HelloInfo.
                wp1.writeIntNx(1); // argument count
                wp1.writeSerializable(new HelloInfo(client, false));

                reqInit = new Request(-122, wp1);
                reqInit.setMetricsType(reqByte);
                WPacket wp2 = new WPacket();
                wp2.writeLongNx(getInterfaceHandler().getInterfaceSerialVersion());
                wp2.writeIntNx(reqByte);
                wp2.writeIntNx(1); // argument count
                wp2.writeSerializable(new HelloInfo(client, true));
                // The reconnect request differs from the init request only in the HelloInfo flag,
                // which is true here.
                reqRecon = new Request(-122, wp2);
                reqRecon.setMetricsType(reqByte);
            }
            catch (NoSuchMethodException e) {
                log.warn("FPlayerClientDelegate: failed when trying to prepare a HELLO message", e);
                throw new RuntimeException("FPlayerClientDelegate: failed to greet the server to register client connection", e);
            }
        }

        public Request getInitHello() {
            assumeConnected = 0 ;
            return reqInit;
        }

		public Request getReconHello() {
            assumeConnected = 0 ;
			return reqRecon ;
		}
    }

	/**
	 * Pairs a request with the importance captured on the sending thread, which send uses to pick
	 * its size limit.
	 */
	class RequestHolder {
		private boolean isImportant;
		private Request request;

		RequestHolder(Request req, boolean important) {
			request = req;
			isImportant = important;
		}
	}

}
