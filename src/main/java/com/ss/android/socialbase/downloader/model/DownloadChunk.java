/*
 * Models one byte range of a download and lets a host range be split into reusable sub-ranges that
 * are downloaded in sequence. A host chunk (host index -1) may hold a list of sub chunks made by
 * divideForReuse, and each sub chunk keeps a back reference to the host and records the host's
 * chunk index. Progress offsets are atomics, and for a host with sub chunks the current offset is
 * derived from its children rather than its own counter. State moves to and from SQLite rows
 * (Cursor constructor, toContentValues, bindToStatement) and Parcels using the same field set, and
 * the nested builder feeds the private constructor.
 */
package com.ss.android.socialbase.downloader.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import com.bytedance.common.utility.Logger;

import unnamed.ChunkListener;

public class DownloadChunk implements Parcelable {

    private static final String TAG = "DownloadChunk";
    private int chunkId;
    /**
     * Sub chunks made by divideForReuse get -1, -2, ... here, except the first one, which takes
     * the host's index back.
     */
    private int chunkIndex;// same to downloadChunk index, negative index means a reuse chunk.
    private AtomicInteger hostChunkIndex;//index of downloadChunk which is reused.
    private long startOffset;//start offset in file
    private long endOffset;//end offset in file
    private long contentLen;//download content len
    private AtomicLong curOffset;//download current offset in file.
    private ChunkListener listener;
    /**
     * Baseline offset captured by updateOldOffset; isContentFull and getRetainLen measure progress
     * from here instead of from startOffset.
     */
    private long oldOffset;//old offset
    /**
     * Running 1-based parameter position used only inside bindToStatement; reset to 0 on every
     * call.
     */
    private int bindIndex;
    private AtomicBoolean complete;//is completed.
    private DownloadChunk parentChunk;//parent chunk, means downloadChunk
    private List<DownloadChunk> subChunks;//sub chunks, means reuse downloadChunks
    private boolean reuse;//reuse flag

    /**
     * Host index starts at -1 and is then overwritten by setParent when the builder carries a
     * parent, so a built chunk is a host only if it has no parent.
     */
    private DownloadChunk(DownloadChunkBuilder builder) {
        if (builder == null) {
            return;
        }
        this.chunkId = builder.chunkId;
        this.startOffset = builder.startOffset;
        this.curOffset = new AtomicLong(builder.curOffset);
        this.endOffset = builder.endOffset;
        this.contentLen = builder.contentLen;
        this.chunkIndex = builder.chunkIndex;
        this.oldOffset = builder.oldOffset;
        this.hostChunkIndex = new AtomicInteger(-1);//default no parent chunk, and is parent self
        setParent(builder.parent);
        complete = new AtomicBoolean(false);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; the two must change together.
     */
    protected DownloadChunk(Parcel in) {
        chunkId = in.readInt();
        startOffset = in.readLong();
        curOffset = new AtomicLong(in.readLong());
        endOffset = in.readLong();
        contentLen = in.readLong();
        chunkIndex = in.readInt();
        hostChunkIndex = new AtomicInteger(in.readInt());
    }

    /**
     * curOffset, hostChunkIndex and chunkContentLen are looked up defensively, falling back to 0,
     * -1 and the field default, so rows lacking those columns still load.
     */
    public DownloadChunk(Cursor cursor) {
        if (cursor == null) {
            return;
        }
        int columnIndex;
        chunkId = cursor.getInt(cursor.getColumnIndex("_id"));
        chunkIndex = cursor.getInt(cursor.getColumnIndex("chunkIndex"));
        startOffset = cursor.getLong(cursor.getColumnIndex("startOffset"));
        columnIndex = cursor.getColumnIndex("curOffset");
        if (columnIndex != -1) {
            curOffset = new AtomicLong(cursor.getLong(columnIndex));
        } else {
            curOffset = new AtomicLong(0);
        }
        endOffset = cursor.getLong(cursor.getColumnIndex("endOffset"));
        columnIndex = cursor.getColumnIndex("hostChunkIndex");
        if (columnIndex != -1) {
            hostChunkIndex = new AtomicInteger(cursor.getInt(columnIndex));
        } else {
            hostChunkIndex = new AtomicInteger(-1);
        }
        columnIndex = cursor.getColumnIndex("chunkContentLen");
        if (columnIndex != -1) {
            contentLen = cursor.getLong(columnIndex);
        }
        complete = new AtomicBoolean(false);
    }

    public static final Creator<DownloadChunk> CREATOR = new Creator<DownloadChunk>() {
        @Override
        public DownloadChunk createFromParcel(Parcel in) {
            return new DownloadChunk(in);
        }

        @Override
        public DownloadChunk[] newArray(int size) {
            return new DownloadChunk[size];
        }
    };

    /**
     * Linking to a parent turns this chunk into a non-host, because the host index becomes the
     * parent's chunk index instead of -1.
     */
    public void setParent(DownloadChunk parent) {
        parentChunk = parent;
        if (parentChunk != null) {
            setHostChunkIndex(parentChunk.getChunkIndex());
        }
    }

    public void setSubChunks(List<DownloadChunk> subChunks) {
        this.subChunks = subChunks;
    }

    public void setChunkId(int chunkId) {
        this.chunkId = chunkId;
    }

    /**
     * Marking the state, whether true or false, also drops the listener, so no further progress
     * callbacks go out from divideForReuse.
     */
    public void setComplete(boolean complete) {
        if (this.complete == null) {
            this.complete = new AtomicBoolean(complete);
        } else {
            this.complete.set(complete);
        }
        listener = null;
    }

    /**
     * set reuse flag
     */
    public void setReuse(boolean reuse) {
        this.reuse = reuse;
    }

    public boolean isComplete() {
        if (complete == null) {
            return false;
        }
        return complete.get();
    }

    public ContentValues toContentValues() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("_id", chunkId);
        contentValues.put("chunkIndex", chunkIndex);
        contentValues.put("startOffset", startOffset);
        contentValues.put("curOffset", getCurOffset());
        contentValues.put("endOffset", endOffset);
        contentValues.put("chunkContentLen", contentLen);
        contentValues.put("hostChunkIndex", getHostChunkIndex());
        return contentValues;
    }

    public boolean isHostChunk() {
        // -1 is the "no host" marker set by the builder constructor, cursor fallback and
        // getHostChunkIndex when the atomic is null.
        return getHostChunkIndex() == -1;
    }

    /**
     * only get the first sub chunk
     *
     * @return first sub download chunk.
     */
    public DownloadChunk getFirstSubChunk() {
        // If I am a sub chunk, I should call my parent to check whether it has sub chunks or not.
        DownloadChunk holder = isHostChunk() ? this : parentChunk;
        // Returns null when there is no holder or the holder's list is null or empty.
        return holder != null && holder.hasSubChunks() ?
                holder.getSubChunks().get(0) : null;
    }

    /**
     * check whether this chunk has been divided into sub chunks.
     */
    public boolean hasSubChunks() {
        return subChunks != null && subChunks.size() > 0;
    }

    /**
     * get sub chunks
     */
    public List<DownloadChunk> getSubChunks() {
        return subChunks;
    }

    /**
     * A chunk without a parent may always download; a sub chunk may only proceed once every
     * non-null sibling before it in the host's list reports isContentFull. For example, with
     * siblings [A, B, C] and this chunk being C, it returns false if A or B is not full and true
     * upon reaching index 2; a chunk not found in the list gets indexOf -1 and falls through to
     * false.
     */
    public boolean canDownload(){
        if (parentChunk == null) {
            return true;
        }
        // Just host chunk has sub chunks.
        if (!parentChunk.hasSubChunks()) {
            return false;
        }
        for (int i = 0; i < parentChunk.getSubChunks().size(); i++) {
            DownloadChunk currentChunk = parentChunk.getSubChunks().get(i);
            if (currentChunk != null) {
                int currentChunkIndex = parentChunk.getSubChunks().indexOf(this);
                if(currentChunkIndex>i&&!currentChunk.isContentFull()){
                    return false;
                } else if(currentChunkIndex==i){
                   return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the progress offset of the first non-null sibling after this chunk in the parent's
     * list, or -1 when there is no parent, no list, or no later sibling.
     */
    public long getNextChunkOffset(){
        long nextStartOffset = -1;
        if (parentChunk == null || parentChunk.getSubChunks() == null) {
            return nextStartOffset;
        }
        int currentChunkIndex = parentChunk.getSubChunks().indexOf(this);
        boolean found = false;
        for (int i = 0; i < parentChunk.getSubChunks().size(); i++) {
            DownloadChunk currentChunk = parentChunk.getSubChunks().get(i);
            if (currentChunk != null) {
                if(found){
                    nextStartOffset = currentChunk.getCurOffset();
                    break;
                } else if(currentChunkIndex==i){
                    found = true;
                }
            }
        }
        return nextStartOffset;
    }

    /**
     * set content len of the chunk
     */
    public void setContentLen(long contentLen) {
        this.contentLen = contentLen;
    }

    /**
     * For a host whose oldOffset is past startOffset, progress is counted from oldOffset. Example:
     * start 0, oldOffset 100, contentLen 50, curOffset 150 gives 150 - 100 = 50 >= 50, so it is
     * full.
     */
    public boolean isContentFull() {
        long start = startOffset;
        if (isHostChunk() && oldOffset > startOffset) {
            start = oldOffset;
        }
        return getCurOffset() - start >= contentLen;
    }

    public int getChunkId() {
        return chunkId;
    }

    public long getStartOffset() {
        return startOffset;
    }

    public long getContentLen() {
        return contentLen;
    }

    /**
     * For a host with sub chunks, the answer is the raw offset of the first non-full child in list
     * order; if every child is full, it is the largest raw offset among them. Any other chunk
     * reports its own counter.
     */
    public long getCurOffset() {
        if (isHostChunk() && hasSubChunks()) {
            long temp = 0;
            for (int i = 0; i < subChunks.size(); i++) {
                DownloadChunk chunk = subChunks.get(i);
                if (chunk != null) {
                    //first stack get max offset, then check next.
                    if (!chunk.isContentFull()) {
                        return chunk.getRawCurOffset();
                    } else {
                        if (temp < chunk.getRawCurOffset()) {
                            temp = chunk.getRawCurOffset();
                        }
                    }
                }
            }
            return temp;
        } else {
            return getRawCurOffset();
        }
    }

    public long getRawCurOffset() {
        if (curOffset != null) {
            return curOffset.get();
        }
        return 0;
    }

    /**
     * Get downloaded length about this chunk
     */
    public long getDownloadedLength() {
        // With sub chunks, the host's own counter is ignored and the result is the sum of each
        // child's offset minus its start; children are non-hosts, so getCurOffset returns their
        // raw counters.
        long currentLen = getCurOffset() - startOffset;
        if (hasSubChunks()) {
            currentLen = 0;
            for (int i = 0; i < subChunks.size(); i++) {
                DownloadChunk chunk = subChunks.get(i);
                if (chunk != null) {
                    currentLen += (chunk.getCurOffset() - chunk.getStartOffset());
                }
            }
        }
        return currentLen;
    }

    public long getEndOffset() {
        return endOffset;
    }

    public void setChunkIndex(int chunkIndex) {
        this.chunkIndex = chunkIndex;
    }

    /**
     * recalculate the retained chunk len.
     */
    public long getRetainLen(boolean statusCode) {

        // With statusCode true the remainder is counted from oldOffset. With false and no progress
        // since oldOffset, it is counted from startOffset: contentLen 1000, start 0, old 200, cur
        // 200 gives 1000 with true and 800 with false. Negative results clamp to 0.
        long currentOffset = getCurOffset();

        long retainLen = contentLen - (currentOffset - oldOffset);
        if (!statusCode && currentOffset == oldOffset) {
            retainLen = contentLen - (currentOffset - startOffset);
        }
        Logger.debug(TAG, "contentLength:" + contentLen
                +" curOffset:" + getCurOffset() + " oldOffset:" + oldOffset
                + " retainLen:" + retainLen);
        return retainLen < 0 ? 0 : retainLen;
    }

    public void setCurOffset(long curOffset) {
        if (this.curOffset != null) {
            this.curOffset.set(curOffset);
        } else {
            this.curOffset = new AtomicLong(curOffset);
        }
    }

    public int getChunkIndex() {
        return chunkIndex;
    }

    /**
     * Snapshots the derived offset, so for a host with sub chunks this stores the children-based
     * value rather than the raw counter.
     */
    public void updateOldOffset() {
        this.oldOffset = getCurOffset();
    }

    public int getHostChunkIndex() {
        return hostChunkIndex == null ? -1 : hostChunkIndex.get();
    }

    public void setHostChunkIndex(int hostChunkIndex) {
        if (this.hostChunkIndex == null) {
            this.hostChunkIndex = new AtomicInteger(hostChunkIndex);
        } else {
            this.hostChunkIndex.set(hostChunkIndex);
        }
    }

    /**
     * Attaching a listener also resets the oldOffset baseline to the current progress.
     */
    public void setListener(ChunkListener listener) {
        this.listener = listener;
        this.updateOldOffset();
    }

    /**
     * bind chunk fields to the statement
     */
    public void bindToStatement(SQLiteStatement statement) {
        // The seven values are bound in positions 1 to 7 in the same column order as
        // toContentValues, so the statement's placeholders must follow that order.
        if (statement == null) {
            return;
        }
        bindIndex = 0;
        statement.clearBindings();
        statement.bindLong(++bindIndex, chunkId);
        statement.bindLong(++bindIndex, chunkIndex);
        statement.bindLong(++bindIndex, startOffset);
        statement.bindLong(++bindIndex, getCurOffset());

        statement.bindLong(++bindIndex, endOffset);
        statement.bindLong(++bindIndex, contentLen);
        statement.bindLong(++bindIndex, getHostChunkIndex());
    }

    /**
     * 把要下载的chunk属性拆分成多个subChunk
     */
    public List<DownloadChunk> divideForReuse(int divideSubChunkCount, long totalContentLen) {
        // Only an undivided host is split; otherwise null is returned and no state changes.
        if (isHostChunk() && !hasSubChunks()) {
            List<DownloadChunk> subList = new ArrayList<>();
            long curOffset = getRawCurOffset();
            long retainLen = this.getRetainLen(true);
            // The remainder is split evenly with integer division, and the last piece absorbs the
            // rounding. Example: raw offset 200, remainder 1000, count 3 gives a chunkSize of 333.
            long chunkSize = retainLen / divideSubChunkCount;
            Logger.debug(TAG, "retainLen:" + retainLen + " divideChunkForReuse chunkSize:" + chunkSize + " current host downloadChunk index:" + chunkIndex);
            for (int i = 0; i < divideSubChunkCount; i++) {
                long startOffset;
                long endOffset;
                long contentLen;
                // The first piece keeps the host's original start, so it also covers already
                // downloaded bytes; in the example it spans 0 to 532.
                if (i == 0) {
                    //第一个重用chunk的下载位置是当前DownloadChunk->curOffset~curOffset+chunkSize-1
                    startOffset = getStartOffset();
                    endOffset = curOffset + chunkSize - 1;
                    contentLen = chunkSize;
                } else if (i == divideSubChunkCount - 1) {
                    //最后一个重用chunk的下载位置是当前DownloadChunk->curOffset+i*chunkSize~endOffset（如果endOffset等于0，则下载到文件末尾）
                    startOffset = curOffset;
                    // In the example the last piece starts at 866; if the host endOffset is 1199,
                    // its length is 1199 - 866 + 1 = 334, and when endOffset is not past the start
                    // (an open end such as 0) it uses 1000 - 2*333 = 334.
                    endOffset = getEndOffset();
                    if (endOffset > curOffset) {
                        contentLen = endOffset - curOffset + 1;
                    } else {
                        contentLen = retainLen - i * chunkSize;
                    }
                } else {
                    //中间过度的chunk，下载位置：当前DownloadChunk->curOffset+ i*chunkSize~curOffset+（i+1）*chunkSize-1
                    startOffset = curOffset;
                    endOffset = curOffset + chunkSize - 1;
                    contentLen = chunkSize;
                }
                // Each piece's current and old offsets equal its own start (the first uses the
                // host's raw offset), and setParent makes it a non-host tied to this chunk.
                DownloadChunk downloadChunk = new DownloadChunkBuilder(chunkId)
                        .setChunkIndex(-i - 1)
                        .setStartOffset(startOffset)
                        .setCurOffset(curOffset)
                        .setOldOffset(curOffset)
                        .setEndOffset(endOffset)
                        .setContentLen(contentLen)
                        .setParent(this).build();
                Logger.debug(TAG, "divide sub chunk : " + i + " startOffset:" + startOffset + " curOffset:" + curOffset + " endOffset:" + endOffset + " contentLen:" + contentLen);
                subList.add(downloadChunk);
                // Advancing by chunkSize is what makes each middle piece start right after the
                // previous one ends: 200, 533, 866 in the example.
                curOffset += chunkSize;
            }
            long reuseChunkContentLen = 0;
            // Sums the lengths of every piece except the first (index 0 is excluded), so the first
            // piece's length can be derived from what remains.
            for (int i = subList.size() - 1; i > 0; i--) {
                DownloadChunk downloadChunk = subList.get(i);
                if (downloadChunk != null) {
                    reuseChunkContentLen += downloadChunk.getContentLen();
                }
            }
            Logger.debug(TAG, "reuseChunkContentLen:" + reuseChunkContentLen);
            DownloadChunk newInstanceChunk = subList.get(0); // contentLen or curOffset need to refresh.
            if (newInstanceChunk != null) {
                // The host's full span is end - start + 1, or totalContentLen - start when
                // endOffset is 0. In the example, 1200 - 667 leaves the first piece 533 bytes,
                // matching 0 to 532.
                long endOffset = getEndOffset() == 0 ? totalContentLen - getStartOffset() : getEndOffset() - getStartOffset() + 1;
                newInstanceChunk.setContentLen(endOffset - reuseChunkContentLen);
                // The first piece takes over the host's own index, so only the later pieces keep
                // negative reuse indices.
                newInstanceChunk.setChunkIndex(chunkIndex);
                if (listener != null) {
                    listener.updateProgress(newInstanceChunk.getEndOffset(), getContentLen() - reuseChunkContentLen);
                }
            }
            // Storing the list makes hasSubChunks true, which blocks a second split and switches
            // getCurOffset and getDownloadedLength to child-based values.
            setSubChunks(subList);
            return subList;
        }
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the id, offsets, length and both indices are written; the parent, sub chunks,
        // oldOffset and completion flag are not part of the parcel.
        dest.writeInt(this.chunkId);
        dest.writeLong(this.startOffset);
        dest.writeLong(curOffset != null ? curOffset.get() : 0);
        dest.writeLong(this.endOffset);
        dest.writeLong(this.contentLen);
        dest.writeInt(this.chunkIndex);
        dest.writeInt(hostChunkIndex != null ? hostChunkIndex.get() : -1);
    }

    /**
     * Unset fields stay at Java defaults (0 and null), so a built chunk has an endOffset of 0 and
     * no parent unless these are set.
     */
    public static class DownloadChunkBuilder {
        private int chunkId;
        private long startOffset;
        private long curOffset;
        private long endOffset;
        private long contentLen;
        private int chunkIndex;
        private long oldOffset;
        private DownloadChunk parent;

        public DownloadChunkBuilder(int chunkId) {
            this.chunkId = chunkId;
        }

        public DownloadChunkBuilder setChunkIndex(int chunkIndex) {
            this.chunkIndex = chunkIndex;
            return this;
        }

        public DownloadChunkBuilder setStartOffset(long startOffset) {
            this.startOffset = startOffset;
            return this;
        }

        public DownloadChunkBuilder setCurOffset(long curOffset) {
            this.curOffset = curOffset;
            return this;
        }

        public DownloadChunkBuilder setEndOffset(long endOffset) {
            this.endOffset = endOffset;
            return this;
        }

        public DownloadChunkBuilder setParent(DownloadChunk parent) {
            this.parent = parent;
            return this;
        }

        public DownloadChunkBuilder setContentLen(long contentLen) {
            this.contentLen = contentLen;
            return this;
        }

        public DownloadChunkBuilder setOldOffset(long oldOffset) {
            this.oldOffset = oldOffset;
            return this;
        }

        public DownloadChunk build() {
            return new DownloadChunk(this);
        }

    }

}
