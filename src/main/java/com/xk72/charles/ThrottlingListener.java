package com.xk72.charles;

import com.xk72.charles.config.ThrottlingConfiguration;
import com.xk72.charles.config.ThrottlingConfiguration.ThrottleHost;
import com.xk72.charles.config.ThrottlingConfiguration.ThrottleSetting;
import com.xk72.net.LocationMatchable;
import com.xk72.net.LocationMatcher;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxyException;
import com.xk72.proxy.ProxyListener;

import java.util.Collections;

/**
 * While the proxy is throttling, slows an exchange to the throttle setting in force for its host,
 * then hands each callback on. It waits the latency when the server is reached and again before its
 * answer, and for each body piece as long as it takes at the bandwidth times the utilisation.
 */
final class ThrottlingListener implements ProxyListener {

  private interface Callback {
    void call(ProxyListener listener, ProxyEvent event) throws ProxyException;
  }

  private final ThrottlingConfiguration cfg;
  private final ProxyListener next;

  ThrottlingListener(ThrottlingConfiguration cfg, ProxyListener next) {
    this.cfg = cfg;
    this.next = next;
  }

  /** The global setting; with selected hosts, a listed host's own (or the global), none for others. */
  private ThrottleSetting settingFor(ProxyEvent event) {
    if (!cfg.isSelectedHosts()) {
      return cfg.getGlobalThrottleSetting();
    }
    for (ThrottleHost host : cfg.getHosts().getList()) {
      LocationMatchable pattern = host::getLocation;
      if (LocationMatcher.matches(event.toLocation(), Collections.singletonList(pattern))) {
        return host.getThrottle() != null ? host.getThrottle() : cfg.getGlobalThrottleSetting();
      }
    }
    return null;
  }

  private void hand(Callback callback, ProxyEvent event) throws ProxyException {
    if (next != null) {
      callback.call(next, event);
    }
  }

  private void wait(ProxyEvent event, boolean latency, boolean down) {
    ThrottleSetting setting = CharlesContext.getInstance().getProxyManager().isThrottling() ? settingFor(event) : null;
    if (setting == null) {
      return;
    }
    long millis = setting.getLatency();
    if (!latency) {
      double kbps = down ? setting.getBandwidthDown() * setting.getUtilisationDown() / 100 : setting.getBandwidthUp() * setting.getUtilisationUp() / 100;
      millis = kbps > 0 ? (long) (event.getReceivingBufferLength() * 8 / kbps) : 0;
    }
    if (millis > 0) {
      try {
        Thread.sleep(millis);
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
      }
    }
  }

  public void transactionConnect(ProxyEvent event) throws ProxyException {
    hand(ProxyListener::transactionConnect, event);
  }

  public void receivedRequestAddress(ProxyEvent event) throws ProxyException {
    hand(ProxyListener::receivedRequestAddress, event);
  }

  public void receivedRequestURL(ProxyEvent event) throws ProxyException {
    hand(ProxyListener::receivedRequestURL, event);
  }

  public void receivedRequestHeader(ProxyEvent event) throws ProxyException {
    hand(ProxyListener::receivedRequestHeader, event);
  }

  public void resolvingRemote(ProxyEvent event) throws ProxyException {
    hand(ProxyListener::resolvingRemote, event);
  }

  public void connectingToRemote(ProxyEvent event) throws ProxyException {
    hand(ProxyListener::connectingToRemote, event);
  }

  public void connectedToRemote(ProxyEvent event) throws ProxyException {
    wait(event, true, false);
    hand(ProxyListener::connectedToRemote, event);
  }

  public void receivedRequest(ProxyEvent event) throws ProxyException {
    hand(ProxyListener::receivedRequest, event);
  }

  public void receivingRequestBody(ProxyEvent event) throws ProxyException {
    wait(event, false, false);
    hand(ProxyListener::receivingRequestBody, event);
  }

  public void receivedResponseHeader(ProxyEvent event) throws ProxyException {
    wait(event, true, true);
    hand(ProxyListener::receivedResponseHeader, event);
  }

  public void receivingResponseBody(ProxyEvent event) throws ProxyException {
    wait(event, false, true);
    hand(ProxyListener::receivingResponseBody, event);
  }

  public void receivedResponse(ProxyEvent event) throws ProxyException {
    hand(ProxyListener::receivedResponse, event);
  }

  public void transactionComplete(ProxyEvent event) throws ProxyException {
    hand(ProxyListener::transactionComplete, event);
  }

  public void transactionException(ProxyEvent event) throws ProxyException {
    hand(ProxyListener::transactionException, event);
  }

  public void cancelTransaction(ProxyEvent event) throws ProxyException {
    hand(ProxyListener::cancelTransaction, event);
  }
}
