/*
 * Hosts a canvas in an AWT frame that adds extra height for the title area and shifts drawing and
 * mouse input to match, and it downloads numbered content files. The constructor picks a title
 * offset before its first resize, because resize adds that offset to the requested height.
 * getGraphics and processEvent apply fixed shifts so the canvas works in its own coordinates.
 * downloadContent tries a memory cache, then a disk cache, then the network, and it checks each
 * copy against an expected CRC before unpacking and storing it. Each method rethrows
 * RuntimeExceptions wrapped with a text form of its call.
 */
import java.awt.AWTEvent;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.net.URL;

final class GameFrame extends Frame
{

    static GameFrame instance=null;
    /**
     * getGraphics treats mode 0 as the one that also moves drawing down by 24 pixels.
     */
    private int frameMode=0;
    static int frameCounter=0;
    /**
     * Set to null by downloadContent whenever its total argument is true.
     */
    static int[] cachedBytes=null;
    static int loadCount=0;
    private int width;
    private Canvas gameComponent;
    static int resizeCount=0;
    static int paintCount=0;
    static String[] stringTable=new String[100];
    /**
     * Extra height that resize adds; the constructor sets it to 28 or 48 before the first resize
     * reads it.
     */
    private int titleOffset=28;
    static int processEventCount=0;
    static int getGraphicsCount=0;
    private int height;

    /**
     * With an offset of 28, resize(765, 503) asks the frame for 765 by 531.
     */
    public final void resize(int width, int height)
    {
        try
        {
            resizeCount++;
            super.resize(width, height + titleOffset);
        }
        catch(RuntimeException ex)
        {
            throw ExceptionWrapper.wrap(ex, "va.resize(" + width + ',' + height + ')');
        }
    }

    protected final void processEvent(AWTEvent awtevent)
    {
        try
        {
            MouseEvent mouseevent;
            processEventCount++;
            if(awtevent instanceof MouseEvent)
            {
                // Shift mouse coordinates up by the title bar offset
                mouseevent = (MouseEvent)awtevent;
                // The shift is a fixed 24, not titleOffset, so a click at y=30 reaches listeners
                // at y=6; events that are not mouse events pass through unchanged.
                awtevent = new MouseEvent(mouseevent.getComponent(), mouseevent.getID(), mouseevent.getWhen(), mouseevent.getModifiers(), mouseevent.getX(), mouseevent.getY() - 24, mouseevent.getClickCount(), mouseevent.isPopupTrigger());
            }
            super.processEvent(awtevent);
        }
        catch(RuntimeException ex)
        {
            throw ExceptionWrapper.wrap(ex, "va.processEvent(" + (awtevent != null ? "{...}" : "null") + ')');
        }
    }

    /**
     * Returns unpacked content for index, trying the memory cache, then the disk cache, then the
     * network. Disk and network data are accepted only when their CRC equals
     * ByteTable.crcs[index]. The result is kept in ExceptionWrapper.contentCache, so later calls
     * return that same array.
     */
    static final byte[] downloadContent(int percent, String text, boolean total, int index)
        throws IOException
    {
        int flowFlag;
        flowFlag = client.flowControl;
        try
        {
            loadCount++;
            // A memory hit returns before text and percent are published, so those static fields
            // change only when a fetch is needed.
            if(ExceptionWrapper.contentCache[index] != null)
            {
                return ExceptionWrapper.contentCache[index];
            }
            // The text and percent are stored in static fields before any fetch.
            ResourceCache.text = text;
            StreamHandler.loadingPercent = percent;
            if(StringUtil.cache != null)
            {
                // A null block, or one whose CRC differs from the expected value, falls through to
                // the network fetch.
                byte[] cacheBytes = StringUtil.cache.readBlock(index, 18941);
                if(cacheBytes != null && HuffmanCodec.checksum(cacheBytes.length, false, cacheBytes) == ByteTable.crcs[index])
                {
                    ExceptionWrapper.contentCache[index] = OptionMenu.unpackData(true, (byte)118, cacheBytes);
                    return ExceptionWrapper.contentCache[index];
                }
            }
            // The file name joins the index and the expected CRC in hex, so index 3 with CRC 255
            // requests content3_ff relative to the base URL.
            URL url = new URL(TileMap.contentBaseUrl, "content" + index + "_" + Long.toHexString(ByteTable.crcs[index]));

            byte data[]=null;
            if(total)
            {
                cachedBytes = null;
            }

            // Up to three fetches are made. An IOException on the first two is swallowed and the
            // fetch is retried, while on the third it is rethrown. A CRC mismatch also retries,
            // and data keeps the most recent bytes.
            for(int attempt=0; attempt < 3; attempt++)
            {
                try
                {
                    data = ImageFeed.fetchBytes(url, 120, true);
                    int crc= HuffmanCodec.checksum(data.length, false, data);

                    if(~crc == ~ByteTable.crcs[index])
                    {
                        // Only bytes that passed the CRC check are written to disk, so a later
                        // call can be served from the disk path.
                        if(StringUtil.cache != null)
                        StringUtil.cache.writeData(index, 0, data.length, data);
                        ExceptionWrapper.contentCache[index] = OptionMenu.unpackData(true, (byte)116, data);
                        return ExceptionWrapper.contentCache[index];
                    }
                }
                catch(IOException ioexception)
                {
                    if(attempt == 2)
                    {
                        throw ioexception;
                    }
                }

            }

            if(data == null)
            {
                throw new IOException("Couldn't download file #" + index + ": crc=" + ByteTable.crcs[index]);
            }


            // After the retries, the message reports the length and the leading bytes of the last
            // download, so 3 bytes give " len=3" followed by their three values.
            StringBuffer sb = new StringBuffer("Couldn't download file #" + index + ": crc=" + ByteTable.crcs[index]);



            sb.append(new StringBuffer(" len=").append(data.length).toString());
            int pos=0;
            boolean checkBounds;
            if(flowFlag != 0)
            {
                checkBounds = false;
            }
            else
            {
                checkBounds=true;
            }
            do
            {
                if(!checkBounds)
                {
                    sb.append(new StringBuffer(" ").append(data[pos]).toString());
                    pos++;
                    checkBounds = true;
                }
                else
                {
                    // ~pos > -6 means pos < 5, so at most five byte values are listed before the
                    // IOException is thrown.
                    if(data.length > pos && ~pos > -6)
                    {
                        checkBounds = false;
                    }
                    else
                        throw new IOException(sb.toString());
                }
            }
            while(true);
        }
        catch(RuntimeException ex)
        {
            // IOExceptions are not caught by this handler, so they reach the caller unwrapped.
            throw ExceptionWrapper.wrap(ex, "va.A(" + percent + ',' + (text != null ? "{...}" : "null") + ',' + total + ',' + index + ')');
        }
    }

    public final void paint(Graphics graphics)
    {
        try
        {
            paintCount++;
            gameComponent.paint(graphics);
        }
        catch(RuntimeException runtimeexception)
        {
            throw ExceptionWrapper.wrap(runtimeexception, "va.paint(" + (graphics != null ? "{...}" : "null") + ')');
        }
    }

    public final Graphics getGraphics()
    {
        try
        {
            getGraphicsCount++;
            Graphics graphics = super.getGraphics();
            // ~frameMode == -1 holds only for mode 0. That mode moves the origin down 24 pixels to
            // match processEvent, and also left 5 when flowControl is nonzero. Any other mode only
            // moves it left 5.
            if(~frameMode == -1)
            {
                graphics.translate(0, 24);
                if(client.flowControl == 0)
                    return graphics;
            }
            graphics.translate(-5, 0);
            return graphics;
        }
        catch(RuntimeException runtimeexception)
        {
            throw ExceptionWrapper.wrap(runtimeexception, "va.getGraphics(" + ')');
        }
    }

    /**
     * A visible frame, or a nonzero flowControl, gets a 48-pixel offset, and otherwise 28. It must
     * be set before resize runs, because resize reads it.
     */
    GameFrame(Canvas component, int width, int height, String title, boolean resizable, boolean visible)
    {
        try
        {
            this.width = width;
            this.height = height;

            if(!visible)
            {
                titleOffset = 28;
                if(client.flowControl != 0)
                    titleOffset = 48;
            }
            else
            {
                titleOffset = 48;
            }

            gameComponent = component;
            setTitle(title);
            setResizable(resizable);
            show();
            toFront();
            resize(this.width, this.height);
            getGraphics();
            return;
        }
        catch(RuntimeException runtimeexception)
        {
            throw ExceptionWrapper.wrap(runtimeexception, "va.<init>(" + (component != null ? "{...}" : "null") + ',' + width + ',' + height + ',' + (title != null ? "{...}" : "null") + ',' + resizable + ',' + visible + ')');
        }
    }


}
