/*
 * Serializes game data into bytes through typed write helpers, then wraps them in a Packet. Every
 * write goes to current, which is either the base stream or the data stream of the innermost open
 * block. beginBlock pushes a block and endBlock pops it, writing its name and length-prefixed
 * contents into the enclosing stream, so blocks must be closed in reverse order of opening. Before
 * bytes are read out, flush finishes any open blocks innermost first and flushes the base stream.
 */
package com.prideto.rts.network;

import com.prideto.rts.game.Team;
import com.prideto.rts.spatial.UnitType2;
import com.prideto.rts.spatial.CombatUnit;
import com.prideto.rts.spatial.Unit;
import com.prideto.rts.spatial.UnitType;

import com.prideto.rts.engine.Entity;
import com.prideto.rts.engine.Game;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.ListIterator;

public strictfp class NetOutputStream
{
    /**
     * Backing bytes for the first two constructors; stays null when a DataOutputStream is
     * supplied, which flush checks for.
     */
    ByteArrayOutputStream buffer;

    DataOutputStream base;
    private DataOutputStream current;
    /**
     * Stack of open OutputBlocks, innermost last.
     */
    private LinkedList blocks;
    /**
     * Only stored and returned here; 999999 unless given.
     */
    public int limit;

    public NetOutputStream()
    {
        this.blocks = new LinkedList();
        this.limit = 999999;

        buffer = new ByteArrayOutputStream();
        base = new DataOutputStream(buffer);
        resetCurrent();
    }

    public NetOutputStream(int limit)
    {
        this.blocks = new LinkedList();
        this.limit = limit;

        buffer = new ByteArrayOutputStream();
        base = new DataOutputStream(buffer);
        resetCurrent();
    }

    /**
     * Writes go straight into the caller's stream and buffer stays null.
     */
    public NetOutputStream(DataOutputStream base)
    {
        this.blocks = new LinkedList();
        this.limit = 999999;

        this.base = base;
        resetCurrent();
    }

    public Packet createPacket(int type)
    {
        return createPacket(type, -1);
    }

    /**
     * Flushes so all pending writes reach buffer, then copies its bytes into a new Packet; a delay
     * of -1 means SendWorker does not pause after sending it.
     */
    public Packet createPacket(int type, int delay)
    {
        try
        {
            flush();
        }
        catch(IOException e)
        {
            throw new RuntimeException(e);
        }
        Packet p = new Packet(type);
        p.data = buffer.toByteArray();
        p.delay = delay;
        return p;
    }

    public String getText()
    {
        try
        {
            flush();
        }
        catch(IOException e)
        {
            throw new RuntimeException(e);
        }
        return buffer.toString();
    }

    public byte[] getBytes()
    {
        try
        {
            flush();
        }
        catch(IOException e)
        {
            throw new RuntimeException(e);
        }
        return buffer.toByteArray();
    }

    public void flush() throws IOException
    {
        // Walking backward from the end finishes inner blocks before outer ones.
        ListIterator it = blocks.listIterator(blocks.size());
        while(it.hasPrevious())
            ((OutputBlock)it.previous()).finish();
        base.flush();
        if(buffer != null)
            buffer.flush();
    }

    void resetCurrent()
    {
        current = base;
    }

    public void writeByte(int v)
        throws IOException
    {
        current.writeByte(v);
    }

    public void writeBoolean(boolean v)
        throws IOException
    {
        current.writeBoolean(v);
    }

    public void writeInt(int v)
        throws IOException
    {
        current.writeInt(v);
    }

    public void writeFloat(float v)
        throws IOException
    {
        current.writeFloat(v);
    }

    public void writeLong(long v)
        throws IOException
    {
        current.writeLong(v);
    }

    /**
     * A presence flag comes first, and the UTF string follows only when it is non-null.
     */
    public void writeString(String str)
        throws IOException
    {
        writeBoolean(str != null);
        if(str != null)
            writeUTF(str);
    }

    public void writeUTF(String str)
        throws IOException
    {
        current.writeUTF(str);
    }

    /**
     * Entities are written by id as a long, with -1 standing for null.
     */
    public void writeEntity(Entity e)
        throws IOException
    {
        if(e == null)
            current.writeLong(-1L);
        else
            current.writeLong(e.id);
    }

    public void writeEntityList(ArrayList entities)
        throws IOException
    {
        writeInt(entities.size());
        for(Entity e : (ArrayList<Entity>)entities)
            writeEntity(e);
    }

    public void writeEntity(Unit u)
        throws IOException
    {
        writeEntity((Entity)u);
    }

    public void writeEntity(CombatUnit u)
        throws IOException
    {
        writeEntity((Entity)u);
    }

    /**
     * Ordinal as an int, -1 for null, so the value depends on the enum's declaration order.
     */
    public void writeEnum(Enum e)
        throws IOException
    {
        if(e == null)
            current.writeInt(-1);
        else
            current.writeInt(e.ordinal());
    }

    /**
     * Encoding: -1 for null, the ordinal for UnitType2 values, or -2 followed by the unit id
     * string for any other UnitType.
     */
    public void writeEnumValue(UnitType type)
        throws IOException
    {
        if(type == null)
            current.writeInt(-1);
        else
        if(!(type instanceof UnitType2))
        {
            current.writeInt(-2);
            writeUTF(type.getUnitId());
        } else
        {
            current.writeInt(((UnitType2)type).ordinal());
        }
    }

    /**
     * A null connection is written as 0.
     */
    public void writeConnection(PlayerConnection connection)
        throws IOException
    {
        if(connection == null)
            current.writeInt(0);
        else
            current.writeInt(connection.id);
    }

    /**
     * Only the low 8 bits of the team index are written.
     */
    public void writeTeam(Team team)
        throws IOException
    {
        current.writeByte(team.index);
    }

    public void writeFile(File file)
        throws IOException
    {
        FileInputStream input = new FileInputStream(file);
        try
        {
            // The length prefix is the file size cast to int.
            writeStream(input, (int)file.length());
        }
        finally
        {
            input.close();
        }
    }

    // Writes the length, then copies at most that many bytes; stops early at end of stream.
    public void writeStream(InputStream in, int length)
        throws IOException
    {
        writeInt(length);
        byte buffer[] = new byte[16384];
        int bytesWritten = 0;
        while(true)
        {
            int bytesRead = in.read(buffer, 0, buffer.length);
            if(bytesRead == -1)
                return;
            // Example: length 20000 and full reads; the first 16384 bytes are written, the second
            // read would reach 32768, so the loop breaks and the remaining 3616 bytes of that
            // chunk are written below.
            if(bytesWritten + bytesRead > length)
                break;
            current.write(buffer, 0, bytesRead);
            bytesWritten += bytesRead;
        }
        int bytesTillFull = length - bytesWritten;
        if(bytesTillFull < 0)
            NetConnection.log("writeStream: bytesTillFull is " + bytesTillFull);
        else
            current.write(buffer, 0, bytesTillFull);
    }

    /**
     * Length prefix is the buffer's byte count, followed by its raw contents.
     */
    public void writeBuffer(ByteArrayOutputStream buffer)
        throws IOException
    {
        writeInt(buffer.size());
        buffer.writeTo(current);
    }

    public void writeShort(short v)
        throws IOException
    {
        current.writeShort(v);
    }

    /**
     * Writes a fixed two-byte marker value.
     */
    public void writeMagic()
        throws IOException
    {
        writeShort((short)12345);
    }

    public void beginBlock(String name)
        throws IOException
    {
        beginBlock(name, false);
    }

    /**
     * Later writes go into the new block until the matching endBlock; a compressed block routes
     * them through gzip.
     */
    public void beginBlock(String name, boolean compressed)
        throws IOException
    {
        OutputBlock block = new OutputBlock(compressed);
        block.name = name;
        blocks.add(block);
        current = ((OutputBlock)blocks.getLast()).data;
    }

    // Closes the innermost block and writes its name and contents into the enclosing stream.
    public void endBlock(String name)
        throws IOException
    {
        // A mismatched name is only logged; the innermost block is closed regardless.
        OutputBlock block = (OutputBlock)blocks.removeLast();
        if(!block.name.equalsIgnoreCase(name))
            Game.log("OutputNetStream:endBlock", "Name does not match: expected" + name + " , got:" + block.name);
        // Finishing first makes block.buffer hold the complete bytes, including any gzip trailer,
        // before they are copied.
        block.finish();
        if(blocks.isEmpty())
            current = base;
        else
            current = ((OutputBlock)blocks.getLast()).data;
        // Name and payload go into the parent block, or into base when this was the outermost
        // block.
        current.writeUTF(block.name);
        writeBuffer(block.buffer);
    }

    public int getLimit()
    {
        return limit;
    }
}
