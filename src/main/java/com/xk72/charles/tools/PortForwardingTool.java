/*
 * Runs the Port Forwarding tool. Each enabled forward in the configuration becomes a running
 * forwarder: either a TcpForwarder, which accepts connections and relays each through two Pipe
 * threads, or a UdpForwarder, which relays datagrams through one socket per sender. update is the
 * only place forwarders are started and stopped; it closes every running forwarder and rebuilds
 * the list from the configuration. isActive reports whether that list is non-empty, so activation
 * events follow whether any port really opened. activate flips the saved enabled flag and then
 * calls update.
 */
package com.xk72.charles.tools;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.Configuration;
import com.xk72.charles.gui.lib.EnabledRowsTableModel;
import com.xk72.charles.gui.lib.AbstractSettingsFormPanel;
import com.xk72.charles.gui.lib.AddRemoveTableHelper;
import com.xk72.charles.gui.lib.FormUtils;
import com.xk72.charles.gui.lib.NumberedTableModel;
import com.xk72.charles.gui.settings.SettingsException;
import com.xk72.charles.gui.settings.SettingsPanel;
import com.xk72.charles.lib.Enableable;
import com.xk72.charles.tools.lib.EnabledToolConfiguration;
import com.xk72.charles.tools.lib.SettingsPanelTool;
import com.xk72.util.Threads;

import java.awt.Component;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

/**
 * Listens on local TCP or UDP ports and forwards what arrives to a remote host and port, and the
 * answers back.
 */
public class PortForwardingTool extends SettingsPanelTool {

  final static Logger log = Logger.getLogger("com.xk72.charles.tools.PortForwardingTool");

  /**
   * Guarded by this tool's monitor, since update and isActive are both synchronized. The whole
   * list is closed and cleared on every update.
   */
  private final List<Closeable> forwarders = new ArrayList<Closeable>();

  public PortForwardingTool() {
    super(CharlesContext.getInstance().getBundle().getString("tools.PortForwarding.name"));
  }

  public SettingsPanel getSettingsPanel() {
    return new MySettingsPanel(this);
  }

  protected Configuration newConfiguration() {
    return new PortForwardingConfiguration();
  }

  public boolean isSupportsActivate() {
    return true;
  }

  public void activate(boolean activate) {
    PortForwardingConfiguration config = (PortForwardingConfiguration) getConfiguration();
    // Does nothing when the tool is already in the requested state, which avoids restarting the
    // forwarders and saving again.
    if (config.isToolEnabled() != activate) {
      config.setToolEnabled(activate);
      // The forwarders are rebuilt before the configuration is saved, so a port that cannot be
      // opened is reported first.
      update();
      ctx.saveConfig();
    }
  }

  /**
   * Active means at least one forwarder is open, not that the tool is enabled. If the tool is
   * enabled but every forward fails to bind, it reads as inactive.
   */
  public synchronized boolean isActive() {
    return !forwarders.isEmpty();
  }

  /**
   * Closes the running forwarders and, while enabled, starts one for each enabled forward; a port
   * that cannot be opened is reported and skipped.
   */
  public synchronized void update() {
    // Taken before anything is closed, so the events at the end compare the old state with the new
    // one. For example, if ports 8080 and 8081 were open and neither binds after a change,
    // wasActive is true and isActive is false, so fireToolDeactivated fires.
    boolean wasActive = isActive();
    for (Closeable forwarder : forwarders) {
      close(forwarder);
    }
    forwarders.clear();
    PortForwardingConfiguration config = (PortForwardingConfiguration) getConfiguration();
    if (config.isToolEnabled()) {
      for (PortForwardingConfiguration.PortForward forward : config.getForwards()) {
        if (forward.isEnabled()) {
          try {
            // Each constructor opens its socket and starts its thread. If it throws, for example
            // because the port is already in use, nothing is added for that forward and the loop
            // moves on to the next one.
            forwarders.add(forward.isUdp() ? new UdpForwarder(forward) : new TcpForwarder(forward));
          } catch (IOException e) {
            ctx.error("Port Forwarding could not listen on port " + forward.getLocalPort() + ": " + e.getMessage());
          }
        }
      }
    }
    if (isActive() && !wasActive) {
      fireToolActivated();
    } else if (!isActive() && wasActive) {
      fireToolDeactivated();
    }
  }

  /**
   * Errors from close are ignored, so closing a forwarder or socket that is already closed is
   * harmless.
   */
  static void close(Closeable closeable) {
    try {
      closeable.close();
    } catch (IOException e) {
      // already closed
    }
  }

  private static InetAddress bindAddress(PortForwardingConfiguration.PortForward forward) throws IOException {
    // Resolves the address by name when one is set. A null result makes both ServerSocket and
    // InetSocketAddress use the wildcard address, so the port is opened on every local interface.
    return forward.getSourceAddress() != null ? InetAddress.getByName(forward.getSourceAddress()) : null;
  }

  /**
   * Accepts connections on the local port and joins each to a new connection to the remote host.
   */
  static final class TcpForwarder implements Closeable, Runnable {
    private final ServerSocket server;
    private final PortForwardingConfiguration.PortForward forward;

    TcpForwarder(PortForwardingConfiguration.PortForward forward) throws IOException {
      this.forward = forward;
      // Allows a backlog of up to 50 pending connections. The thread starts only after the socket
      // is bound, so a bind failure throws before any thread exists.
      server = new ServerSocket(forward.getLocalPort(), 50, bindAddress(forward));
      Threads.start(this);
    }

    public void run() {
      // Once close() closes the server, accept throws, the catch swallows it, and this check ends
      // the loop.
      while (!server.isClosed()) {
        try {
          final Socket client = server.accept();
          // Each client is handled on its own thread, so a slow connect to the remote host does
          // not hold up accepting further clients.
          Threads.start(new Runnable() {
            public void run() {
              try {
                Socket remote = new Socket(forward.getRemoteHost(), forward.getRemotePort());
                // One direction runs on a new thread and the other on this one. Each Pipe closes
                // both sockets when it ends, so when either direction finishes, the other's read
                // fails and it ends as well.
                Threads.start(new Pipe(remote.getInputStream(), client.getOutputStream(), client, remote));
                new Pipe(client.getInputStream(), remote.getOutputStream(), client, remote).run();
              } catch (IOException e) {
                log.log(Level.WARNING, "Port Forwarding to " + forward.getRemoteHost() + ":" + forward.getRemotePort() + ": " + e);
                // If connecting to the remote host fails, the accepted client is closed so it does
                // not wait on a connection nobody serves.
                PortForwardingTool.close(client);
              }
            }
          });
        } catch (IOException e) {
          // closed
        }
      }
    }

    /**
     * Stops only the accept loop. ServerSocket.close does not close sockets already accepted, so
     * joined connections run on until one side ends.
     */
    public void close() throws IOException {
      server.close();
    }
  }

  /**
   * Copies one direction of a forwarded connection; at its end both sockets are closed.
   */
  static final class Pipe implements Runnable {
    private final InputStream in;
    private final OutputStream out;
    private final Socket a;
    private final Socket b;

    Pipe(InputStream in, OutputStream out, Socket a, Socket b) {
      this.in = in;
      this.out = out;
      this.a = a;
      this.b = b;
    }

    public void run() {
      // Each chunk is flushed as soon as it is written, so interactive traffic is not held back
      // waiting for the buffer to fill.
      byte[] buffer = new byte[8192];
      try {
        // read returns -1 at the end of the stream, which ends the copy normally.
        for (int n; (n = in.read(buffer)) != -1; ) {
          out.write(buffer, 0, n);
          out.flush();
        }
      } catch (IOException e) {
        // the other side closed
      } finally {
        // Closing both sockets, not just this direction's, makes the opposite Pipe's read fail so
        // it stops too.
        close(a);
        close(b);
      }
    }
  }

  /**
   * Sends each datagram on to the remote host from a socket kept for its sender, and the answers
   * that come back to that socket to the sender.
   */
  static final class UdpForwarder implements Closeable, Runnable {
    private final DatagramSocket local;
    private final SocketAddress remote;
    /**
     * One outgoing socket per sender address, so each sender's answers can be told apart. Entries
     * stay until close.
     */
    private final Map<SocketAddress, DatagramSocket> peers = new HashMap<SocketAddress, DatagramSocket>();

    UdpForwarder(PortForwardingConfiguration.PortForward forward) throws IOException {
      local = new DatagramSocket(new InetSocketAddress(bindAddress(forward), forward.getLocalPort()));
      remote = new InetSocketAddress(forward.getRemoteHost(), forward.getRemotePort());
      Threads.start(this);
    }

    public void run() {
      // 65536 bytes holds the largest possible UDP payload. The one buffer is reused, and each
      // datagram is sent on before the next receive overwrites it.
      byte[] buffer = new byte[65536];
      while (!local.isClosed()) {
        try {
          DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
          local.receive(packet);
          // The datagram leaves from the sender's own peer socket, so the remote host's replies
          // come back to that socket, whose thread knows which sender to return them to.
          peerFor(packet.getSocketAddress()).send(new DatagramPacket(packet.getData(), packet.getLength(), remote));
        } catch (IOException e) {
          // closed
        }
      }
    }

    /**
     * Synchronized with close on this forwarder, so the peers map is not changed while it is being
     * iterated and closed.
     */
    private synchronized DatagramSocket peerFor(final SocketAddress sender) throws IOException {
      DatagramSocket peer = peers.get(sender);
      if (peer == null) {
        // A socket with no address given binds to a free ephemeral port.
        final DatagramSocket socket = new DatagramSocket();
        peers.put(sender, peer = socket);
        Threads.start(new Runnable() {
          public void run() {
            byte[] buffer = new byte[65536];
            while (!socket.isClosed()) {
              try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                socket.receive(packet);
                // Replies go out through the listening socket, so the sender sees them come from
                // the port it sent to.
                local.send(new DatagramPacket(packet.getData(), packet.getLength(), sender));
              } catch (IOException e) {
                // closed
              }
            }
          }
        });
      }
      return peer;
    }

    /**
     * Closing local ends the receive loop, and closing each peer ends that peer's reply thread.
     */
    public synchronized void close() {
      local.close();
      for (DatagramSocket peer : peers.values()) {
        peer.close();
      }
    }
  }

  /**
   * The Port Forwarding settings: the forwards.
   */
  public static class PortForwardingConfiguration extends EnabledToolConfiguration {
    private List<PortForward> forwards = new ArrayList<PortForward>();

    public List<PortForward> getForwards() {
      return forwards;
    }

    public void setForwards(List<PortForward> forwards) {
      this.forwards = forwards;
    }

    /**
     * A local port (on one local address or all) and the remote host and port it is forwarded to.
     */
    public static class PortForward implements Enableable, Serializable {
      private boolean enabled = true;
      /**
       * The default, false, means TCP.
       */
      private boolean udp;
      private String sourceAddress;
      /**
       * Both ports are 0 until set, and the form shows 0 as an empty field.
       */
      private int localPort;
      private String remoteHost;
      private int remotePort;

      public boolean isEnabled() {
        return enabled;
      }

      public void setEnabled(boolean enabled) {
        this.enabled = enabled;
      }

      public boolean isUdp() {
        return udp;
      }

      public void setUdp(boolean udp) {
        this.udp = udp;
      }

      /** The local address to listen on, or null for all. */
      public String getSourceAddress() {
        return sourceAddress;
      }

      public void setSourceAddress(String sourceAddress) {
        this.sourceAddress = sourceAddress;
      }

      public int getLocalPort() {
        return localPort;
      }

      public void setLocalPort(int localPort) {
        this.localPort = localPort;
      }

      public String getRemoteHost() {
        return remoteHost;
      }

      public void setRemoteHost(String remoteHost) {
        this.remoteHost = remoteHost;
      }

      public int getRemotePort() {
        return remotePort;
      }

      public void setRemotePort(int remotePort) {
        this.remotePort = remotePort;
      }
    }
  }

  static class MySettingsPanel extends RowsToolSettingsPanel<PortForwardingConfiguration, PortForwardingConfiguration.PortForward> {
    MySettingsPanel(PortForwardingTool tool) {
      super(tool, "PortForwarding", new ForwardTableModel(), PortForwardingConfiguration::new, PortForwardingConfiguration::getForwards, PortForwardingConfiguration::setForwards);
      AddRemoveTableHelper<PortForwardingConfiguration.PortForward> helper = new AddRemoveTableHelper<PortForwardingConfiguration.PortForward>(
          new NumberedTableModel<PortForwardingConfiguration.PortForward>(tableModel), new PortForwardingTableSetup(this, tool));
      helper.setRowEditor(new PortForwardingFormPanel(this));
      pMode.tether(helper);
      add(helper.getPanel());
    }

    /**
     * Editor for one forward.
     */
    static class PortForwardingFormPanel extends AbstractSettingsFormPanel<PortForwardingConfiguration.PortForward> {
      private final JComboBox<String> protocol = new JComboBox<String>(new String[] { "TCP", "UDP" });
      /**
       * These two fields are package-visible, unlike the other fields. The toggle listener is
       * given this panel.
       */
      final JCheckBox sourceAddressEnabled = new JCheckBox("Listen on address:");
      final JTextField sourceAddress = new JTextField(15);
      private final JTextField localPort = new JTextField(6);
      private final JTextField remoteHost = new JTextField(20);
      private final JTextField remotePort = new JTextField(6);
      private PortForwardingConfiguration.PortForward value;

      PortForwardingFormPanel(MySettingsPanel owner) {
        super("Edit Port Forward", owner);
        setLayout(FormUtils.createMigLayout(null, false, false));
        JPanel panel = new JPanel(new MigLayout("wrap,fill,ins 0", "[label][fill,grow]"));
        panel.add(new JLabel("Protocol:"));
        panel.add(protocol, "grow 0");
        panel.add(sourceAddressEnabled);
        panel.add(sourceAddress);
        panel.add(new JLabel("Local port:"));
        panel.add(localPort, "grow 0");
        panel.add(new JLabel("Remote host:"));
        panel.add(remoteHost);
        panel.add(new JLabel("Remote port:"));
        panel.add(remotePort, "grow 0");
        add(panel);
        // The listener receives both this panel and its owning settings panel.
        sourceAddressEnabled.addItemListener(new SourceAddressToggleListener(this, owner));
      }

      public void setValue(PortForwardingConfiguration.PortForward forward) {
        value = forward;
        // Index 0 is TCP and index 1 is UDP, matching the order of the combo box items.
        protocol.setSelectedIndex(forward.isUdp() ? 1 : 0);
        // The checkbox and the field's enabled state both follow whether a source address is set.
        sourceAddressEnabled.setSelected(forward.getSourceAddress() != null);
        sourceAddress.setEnabled(forward.getSourceAddress() != null);
        sourceAddress.setText(forward.getSourceAddress());
        // A port of 0 or less, as on a new forward, is shown as an empty field.
        localPort.setText(forward.getLocalPort() > 0 ? String.valueOf(forward.getLocalPort()) : "");
        remoteHost.setText(forward.getRemoteHost());
        remotePort.setText(forward.getRemotePort() > 0 ? String.valueOf(forward.getRemotePort()) : "");
      }

      public PortForwardingConfiguration.PortForward getValue() {
        return value;
      }

      @Override
      public boolean preSave() throws SettingsException {
        // Both port fields go through prefToInt before the host is checked. save later reads them
        // again with prefToIntSafe.
        prefToInt("Local port", localPort.getText());
        prefToInt("Remote port", remotePort.getText());
        if (remoteHost.getText().trim().length() == 0) {
          throw new SettingsException("Remote host", "Please enter the remote host.");
        }
        return super.preSave();
      }

      public boolean save() {
        value.setUdp(protocol.getSelectedIndex() == 1);
        // An address is stored only when the box is ticked and the text is not blank. A ticked box
        // with only spaces stores null, the same as an unticked box.
        value.setSourceAddress(sourceAddressEnabled.isSelected() && sourceAddress.getText().trim().length() > 0 ? sourceAddress.getText().trim() : null);
        value.setLocalPort(prefToIntSafe(localPort.getText()));
        value.setRemoteHost(remoteHost.getText().trim());
        value.setRemotePort(prefToIntSafe(remotePort.getText()));
        return true;
      }
    }
  }

  static class ForwardTableModel extends EnabledRowsTableModel<PortForwardingConfiguration.PortForward> {
    ForwardTableModel() {
      super("", "Protocol", "Local Port", "Remote Host", "Remote Port");
    }

    protected Object getText(PortForwardingConfiguration.PortForward row, int column) {
      switch (column) {
        case 1:
          return row.isUdp() ? "UDP" : "TCP";
        case 2:
          return (row.getSourceAddress() != null ? row.getSourceAddress() + ":" : "") + row.getLocalPort();
        case 3:
          return row.getRemoteHost();
        default:
          // Column 4, and any column not matched above, gives the remote port.
          return String.valueOf(row.getRemotePort());
      }
    }

    public PortForwardingConfiguration.PortForward newRow() {
      return new PortForwardingConfiguration.PortForward();
    }
  }
}
