/*
 * Saves a copy of each successful response that the Mirror tool selects, in a directory tree under
 * the configured save path. update resolves the save directory. receivedResponseHeader builds a
 * file name from the host and path, creates an empty file and stores it as an event attribute.
 * receivingResponseBody then appends each chunk of the decoded body to that file. When the save
 * directory is missing, the status is not 200 or the file cannot be created, no attribute is set
 * and the body step does nothing.
 */
package com.xk72.charles.tools;

import com.xk72.charles.config.Configuration;
import com.xk72.proxy.ProxyAdapter;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.http.HttpFields;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.logging.Level;

final class MirrorFilter extends ProxyAdapter implements CharlesToolFilter {
  private File saveDir;
  private MirrorTool tool;

  public final void update(Configuration configuration) {
    MirrorTool.MirrorConfiguration config = (MirrorTool.MirrorConfiguration)configuration;
    saveDir = new File(config.getSavePath());
    // A path that is missing or names a regular file turns mirroring off until the next update.
    if (!saveDir.exists() || !saveDir.isDirectory()) {
      saveDir = null;
    }
  }

  MirrorFilter(MirrorTool tool) {
    this.tool = tool;
  }

  public final void receivedResponseHeader(ProxyEvent responseEvent) {
    if (tool.matchesSelection(responseEvent.toLocation())) {
      if (saveDir != null) {
        // check the response code
        final HttpFields fields = (HttpFields)responseEvent.getResponseHeader();
        final int code = fields.getResponseStatus();
        // Only 200 responses are saved; redirects, errors and 304s leave no file behind.
        if (code != 200) {
          // we only care about ok responses
          return;
        }
        // want the decoded body
        responseEvent.setWantResponseBodyDecoded();
        // work out the path for saving
        String path = responseEvent.getPath();
        // Path /docs/a.html splits into dir "/docs/" and file "a.html"; path /docs/ gives an empty
        // file name, which becomes index.html. Port 8080 on example.com makes the dir
        // "example.com_8080/docs/" before sanitising, while port -1 adds no port part.
        int idx = path.lastIndexOf('/');
        String dir = path.substring(0, idx + 1);
        String file = responseEvent.getFile().substring(idx + 1);
        if (file.length() == 0) {
          file = "index.html";
        }
        dir = MirrorTool.toSafeFileName(responseEvent.getHost() + (responseEvent.getPort() != -1 ? "_" + responseEvent.getPort() : "") + dir, true);
        file = MirrorTool.toSafeFileName(file, false);
        // The sanitised name is cut to 255 characters, a common file-name length limit.
        if (file.length() > 255) {
          file = file.substring(0, 255);
        }
        // create the dir
        try {
          File saveDir = new File(this.saveDir, dir);
          saveDir.mkdirs();
          File saveFile = new File(saveDir, file);
          // Deleting first makes a repeated fetch of the same URL start from an empty file rather
          // than appending to the earlier copy.
          saveFile.delete();
          saveFile.createNewFile();
          responseEvent.setAttribute(this, saveFile);
        } catch (IOException e) {
          try {
            // toURL can itself throw, so the log falls back to the event's string form.
            MirrorTool.log.log(Level.SEVERE, "Mirror failed for \"" + responseEvent.toURL() + "\": " + e);
          } catch (MalformedURLException e1) {
            MirrorTool.log.log(Level.SEVERE, "Mirror failed for \"" + responseEvent.toString() + "\": " + e);
          }
        }
      }
    }
  }

  public final void receivingResponseBody(ProxyEvent responseEvent) {
    File file = (File)responseEvent.getAttribute(this);
    if (file != null) {
      // Append mode adds chunks in arrival order, and each chunk opens and closes the file again.
      try (final FileOutputStream fout = new FileOutputStream(file, true)) {
        fout.write(responseEvent.getReceivingBuffer(), 0, responseEvent.getReceivingBufferLength());
      } catch (IOException e) {
        try {
          MirrorTool.log.log(Level.SEVERE, "Mirror failed for \"" + responseEvent.toURL() + "\": " + e);
        } catch (MalformedURLException e1) {
          MirrorTool.log.log(Level.SEVERE, "Mirror failed for \"" + responseEvent.toString() + "\": " + e);
        }
      }
    }
  }

  public final int getOrder() {
    return 200;
  }
}
