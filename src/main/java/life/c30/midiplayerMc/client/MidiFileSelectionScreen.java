/*
 * Shows a full-screen file browser for picking a MIDI file to play. It has a row of
 * filesystem-root buttons, an editable path field, a scrollable list and a details panel. Every
 * change of directory, from a root button, the return button, a list row or a typed path, ends in
 * loadMidiFilesFromDirectory. That method scans the directory off the client thread and hands the
 * list back on it. Directory rows and MIDI rows share one list, told apart by negative formatType
 * sentinels, and loadAndPlay starts playback and returns to the parent screen.
 */
package life.c30.midiplayerMc.client;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

/**
 * ファイル選択画面（リスト形式）
 */
public class MidiFileSelectionScreen extends Screen {

    private static final int BUTTON_WIDTH = 200;
    private static final int BUTTON_HEIGHT = 20;
    private static final int LIST_ITEM_HEIGHT = 16;
    private static final int MIN_LIST_WIDTH = 300;
    private static final int MIN_LIST_HEIGHT = 150;
    private static final int DETAILS_WIDTH = 200;
    private static final int MARGIN = 20;
    
    // 特別なformatType値
    private static final int TYPE_DIRECTORY = -1;
    /**
     * Both sentinels are negative, so checks like formatType < 0 treat the parent row and
     * subdirectory rows alike.
     */
    private static final int TYPE_PARENT = -2;

    private final Screen parent;
    private EditBox pathField;
    private Button loadButton;
    private Button cancelButton;
    private Button returnButton;

    /**
     * Holds, in display order, an optional parent row, then subdirectories, then MIDI files. It is
     * replaced wholesale on each completed load, never edited in place.
     */
    private List<MidiPlayer.MidiFileInfo> midiFiles;
    /**
     * Index into midiFiles, or -1 for no selection. It is reset on every load because indices from
     * an old list mean nothing in the new one.
     */
    private int selectedFileIndex = -1;
    /**
     * Index of the first visible row. It is clamped to 0..size-visibleRows by mouseScrolled.
     */
    private int scrollOffset = 0;
    private boolean isLoadingFiles = false;
    /**
     * Each directory load takes the next number; only the result whose number is still current is
     * applied, so a slow scan cannot overwrite a newer one.
     */
    private final AtomicInteger loadSequence = new AtomicInteger();
    private Component statusMessage = null;
    private String currentDirectory;
    
    public MidiFileSelectionScreen(Screen parent) {
        super(Component.translatable("midiplayer_mc.screen.file_selection"));
        this.parent = parent;
        this.midiFiles = new ArrayList<>();
        // The browser starts in the user's home directory.
        this.currentDirectory = System.getProperty("user.home");
    }

    // 動的レイアウト計算メソッド
    private int getListWidth() {
        // Width is the space left after the details panel and three margins, capped at two thirds
        // of the screen and floored at 300. For width 854: 854-260=594 and 854*2/3=569, so the
        // list is 569 wide.
        int availableWidth = width - (DETAILS_WIDTH + MARGIN * 3);
        return Math.max(MIN_LIST_WIDTH, Math.min(availableWidth, width * 2 / 3));
    }
    
    private int getListHeight() {
        // The list fills the height below its top down to 70px from the bottom, leaving room for
        // the Load/Cancel row and the status line. For height 480: 480-94-70=316.
        return Math.max(MIN_LIST_HEIGHT, height - getListY() - 70);
    }
    
    private int getListX() {
        return MARGIN;
    }
    
    private int getListY() {
        // Sum is 94, placing the list below the title, description, root-button row (y 42) and
        // path field (y 68).
        return 40 + 6 + 12 + 36;
    }

    @Override
    protected void init() {
        // The layout getters read width and height, so they are recomputed on every init. A resize
        // therefore re-lays out the widgets and restarts the directory scan.
        super.init();
        
        int listWidth = getListWidth();
        int listHeight = getListHeight();
        int listX = getListX();
        int listY = getListY();
        
        // ドライブ選択行
        int drvX = listX;
        int drvY = 42;
        File[] roots = File.listRoots();
        if (roots != null) {
            for (File root : roots) {
                String rootLabel = root.getPath();
                String rootPath = root.getAbsolutePath();

                int bw = Math.max(34, font.width(rootLabel) + 12);
                // Root buttons stop once one would pass the right edge of the return button, which
                // ends at listX+listWidth+65. Any roots beyond that get no button.
                if (drvX + bw > listX + listWidth + 65) break;

                Button drvBtn = Button.builder(
                    Component.literal(rootLabel),
                    btn -> navigateTo(rootPath)
                ).bounds(drvX, drvY, bw, BUTTON_HEIGHT).build();
                addRenderableWidget(drvBtn);
                drvX += bw + 4;
            }
        }

        // パス入力フィールド
        pathField = new EditBox(font,
                listX, 68,
                listWidth, BUTTON_HEIGHT,
                Component.translatable("midiplayer_mc.screen.file_path"));
        pathField.setMaxLength(1024);
        // Setting the value before the responder is attached means this initial fill does not
        // trigger a load; the explicit load below does it.
        pathField.setValue(currentDirectory);
        pathField.setResponder(this::onPathChanged);
        addRenderableWidget(pathField);

        // 戻るボタン（親ディレクトリへ移動）
        returnButton = Button.builder(
                Component.translatable("midiplayer_mc.screen.return"),
                button -> browseParentDirectory())
                .bounds(listX + listWidth + 5, 68, 60, BUTTON_HEIGHT)
                .build();
        addRenderableWidget(returnButton);
        
        // Load button (Load and Play)
        loadButton = Button.builder(
            Component.translatable("midiplayer_mc.screen.load"),
            button -> loadSelectedFile()
        ).bounds(listX, listY + listHeight + 10, BUTTON_WIDTH, BUTTON_HEIGHT).build();
        addRenderableWidget(loadButton);
        
        // Cancel button
        cancelButton = Button.builder(
            Component.translatable("midiplayer_mc.screen.cancel"),
            button -> onClose()
        ).bounds(listX + BUTTON_WIDTH + 10, listY + listHeight + 10, 100, BUTTON_HEIGHT).build();
        addRenderableWidget(cancelButton);
        
        // 初期リストを読み込み
        loadMidiFilesFromDirectory(currentDirectory);
        
        // Runs after the load has set isLoadingFiles, so Load starts disabled until the scan
        // finishes.
        updateButtonStates();
    }

    /** 指定ディレクトリに移動して一覧を再読み込み */
    private void navigateTo(String directoryPath) {
        currentDirectory = directoryPath;
        if (pathField != null && !pathField.getValue().equals(directoryPath)) {
            pathField.setValue(directoryPath); // setValueがリスナーを呼びloadMidiFilesFromDirectoryを実行
        } else {
            loadMidiFilesFromDirectory(directoryPath); // 値が同じならば手動で再読み込み
        }
    }

    /** パスフィールドに入力されたパスがディレクトリを指していれば一覧を更新 */
    private void onPathChanged(String newPath) {
        // Any edit clears the previous error text.
        statusMessage = null;
        File f = new File(newPath);
        // Only an existing directory triggers a reload. Partly typed paths and file paths leave
        // the current list in place but may still enable Load.
        if (f.isDirectory()) {
            currentDirectory = newPath;
            loadMidiFilesFromDirectory(newPath);
        }
        updateButtonStates(); // ファイルパスが入力された場合もLoadボタンを有効にする
    }

    /** 入力されたパスを開く（ファイルなら再生、ディレクトリなら移動） */
    private void openPath(String path) {
        String trimmed = path.trim();
        // 前後の引用符を外す
        if (trimmed.length() >= 2 && trimmed.startsWith("\"") && trimmed.endsWith("\"")) {
            trimmed = trimmed.substring(1, trimmed.length() - 1);
        }
        File f = new File(trimmed);
        // Existing MIDI files are played, other files and missing paths set a red status message,
        // and directories are browsed.
        if (f.isFile()) {
            String name = f.getName().toLowerCase();
            if (name.endsWith(".mid") || name.endsWith(".midi")) {
                loadAndPlay(f.getAbsolutePath());
            } else {
                statusMessage = Component.literal("MIDIファイル(.mid/.midi)ではありません: " + f.getName())
                        .withStyle(ChatFormatting.RED);
            }
        } else if (f.isDirectory()) {
            navigateTo(f.getAbsolutePath());
        } else {
            statusMessage = Component.literal("パスが見つかりません: " + trimmed)
                    .withStyle(ChatFormatting.RED);
        }
    }

    private void browseParentDirectory() {
        File currentDir = new File(currentDirectory);
        File parentDir = currentDir.getParentFile();
        // At a filesystem root getParentFile is null, so the button does nothing there.
        if (parentDir != null && parentDir.exists()) {
            navigateTo(parentDir.getAbsolutePath());
        }
    }
    
    private void loadMidiFilesFromDirectory(String directoryPath) {
        // Selection and scroll are reset immediately, while the old list stays visible under the
        // Loading overlay until the new one arrives.
        int seq = loadSequence.incrementAndGet();
        isLoadingFiles = true;
        selectedFileIndex = -1;
        scrollOffset = 0;
        
        CompletableFuture.supplyAsync(() -> {
            List<MidiPlayer.MidiFileInfo> files = new ArrayList<>();
            try {
                File directory = new File(directoryPath);
                // A missing path or non-directory yields an empty list with no parent row.
                if (!directory.exists() || !directory.isDirectory()) {
                    return files;
                }
                
                List<MidiPlayer.MidiFileInfo> dirs = new ArrayList<>();
                List<MidiPlayer.MidiFileInfo> mids = new ArrayList<>();

                File[] fileArray = directory.listFiles();
                if (fileArray != null) {
                    for (File file : fileArray) {
                        if (file.isDirectory()) {
                            // Hidden directories are skipped; hidden MIDI files are not filtered.
                            if (!file.isHidden()) {
                                MidiPlayer.MidiFileInfo dirInfo = new MidiPlayer.MidiFileInfo();
                                dirInfo.filename = file.getAbsolutePath();
                                dirInfo.formatType = TYPE_DIRECTORY;
                                dirs.add(dirInfo);
                            }
                        } else if (file.getName().toLowerCase().endsWith(".mid") ||
                                   file.getName().toLowerCase().endsWith(".midi")) {
                            // Files whose header info cannot be read come back null and are left
                            // out of the list.
                            MidiPlayer.MidiFileInfo info = MidiPlayer.loadMidiFileInfo(file.getAbsolutePath());
                            if (info != null) {
                                mids.add(info);
                            }
                        }
                    }
                }

                Comparator<MidiPlayer.MidiFileInfo> cmp =
                    Comparator.comparing(fi -> new File(fi.filename).getName().toLowerCase());
                dirs.sort(cmp);
                mids.sort(cmp);

                File parentDir = directory.getParentFile();
                // The parent row comes first and is omitted at a root.
                if (parentDir != null) {
                    MidiPlayer.MidiFileInfo parentInfo = new MidiPlayer.MidiFileInfo();
                    parentInfo.filename = parentDir.getAbsolutePath();
                    parentInfo.formatType = TYPE_PARENT;
                    files.add(parentInfo);
                }

                files.addAll(dirs);
                files.addAll(mids);
                
            } catch (Exception e) {
                statusMessage = Component.literal("ディレクトリを読み込めません: " + e.getMessage())
                        .withStyle(ChatFormatting.RED);
            }
            
            return files;
        }).thenAccept(files -> {
            if (minecraft != null) {
                minecraft.execute(() -> {
                    // Results from superseded loads are dropped here, on the client thread.
                    // isLoadingFiles therefore stays true until the most recent scan completes.
                    if (seq != loadSequence.get()) return;
                    selectedFileIndex = -1; // 読み込み中に古い一覧で選ばれた項目は新しい一覧では無効
                    midiFiles = files;
                    isLoadingFiles = false;
                    updateButtonStates();
                });
            }
        });
    }
    
    private void loadAndPlay(String filePath) {
        String displayName = new File(filePath).getName();
        
        // Parsing happens asynchronously. Playback, closing the screen and chat messages are all
        // deferred to the client thread through minecraft.execute.
        MidiPlayer.loadMidiFileAsync(filePath).thenAccept(midiFile -> {
            if (minecraft != null) {
                minecraft.execute(() -> {
                    if (midiFile != null) {
                        MidiPlayer.playMidiFile(midiFile);
                        // On success the browser closes back to the parent screen before the
                        // confirmation message is sent. On failure it stays open.
                        onClose();
                        
                        if (minecraft.player != null) {
                            minecraft.player.sendSystemMessage(
                                Component.literal("MIDIファイルを読み込みました: " + displayName));
                        }
                    } else {
                        if (minecraft.player != null) {
                            minecraft.player.sendSystemMessage(
                                Component.literal("MIDIファイルの読み込みに失敗しました")
                                    .withStyle(ChatFormatting.RED));
                        }
                    }
                });
            }
        });
    }
    
    private void loadSelectedFile() {
        // With a valid selection the selected row decides the action; otherwise the text in the
        // path field is opened.
        if (selectedFileIndex >= 0 && selectedFileIndex < midiFiles.size()) {
            MidiPlayer.MidiFileInfo selectedFile = midiFiles.get(selectedFileIndex);

            if (selectedFile.formatType == TYPE_PARENT) {
                navigateTo(selectedFile.filename);
                return;
            }
            if (selectedFile.formatType == TYPE_DIRECTORY) {
                navigateTo(selectedFile.filename);
                return;
            }

            loadAndPlay(selectedFile.filename);
        } else {
            openPath(pathField.getValue());
        }
    }
    
    private void updateButtonStates() {
        if (loadButton != null) {
            boolean hasSelection = selectedFileIndex >= 0 && selectedFileIndex < midiFiles.size();
            boolean pathIsFile = false;
            if (pathField != null) {
                File f = new File(pathField.getValue().trim());
                String name = f.getName().toLowerCase();
                // Load is enabled when a row is selected or the field names an existing .mid/.midi
                // file. It is disabled while a scan is running.
                pathIsFile = f.isFile() && (name.endsWith(".mid") || name.endsWith(".midi"));
            }
            loadButton.active = (hasSelection || pathIsFile) && !isLoadingFiles;
        }
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // パスフィールドでエンターキーを押すとパスを開く
        if (pathField != null && pathField.isFocused()
                && (event.key() == GLFW.GLFW_KEY_ENTER || event.key() == GLFW.GLFW_KEY_KP_ENTER)) {
            // Enter in the field is consumed here, so it never reaches the default screen key
            // handling.
            openPath(pathField.getValue());
            return true;
        }
        return super.keyPressed(event);
    }
    
    @Override
    public void extractRenderState(GuiGraphicsExtractor context, int mouseX, int mouseY, float delta) {
        // 背景
        context.fill(0, 0, this.width, this.height, 0xC0101010);
        // Widgets are drawn first; the list, details, status and Loading overlay are drawn after
        // and so appear on top.
        super.extractRenderState(context, mouseX, mouseY, delta);

        // タイトル
        context.centeredText(this.font, this.title, this.width / 2, 15, 0xFFFFFFFF);

        // 説明
        Component desc = Component.translatable("midiplayer_mc.screen.file_selection.description");
        context.centeredText(this.font, desc, this.width / 2, 28, 0xFFAAAAAA);


        // ファイルリスト
        renderFileList(context, mouseX, mouseY);

        // ファイル詳細パネル
        renderFileDetails(context);

        // ステータスメッセージ
        if (statusMessage != null) {
            int listY = getListY();
            context.text(this.font, statusMessage,
                getListX(), listY + getListHeight() + 36, 0xFFFFFFFF, true);
        }

        // 読み込み中
        if (isLoadingFiles) {
            int centerX = this.width / 2;
            int centerY = this.height / 2;
            context.centeredText(this.font, Component.literal("Loading..."), 
                centerX, centerY, 0xFFFFFF00);
        }
    }
    
    private void renderFileList(GuiGraphicsExtractor context, int mouseX, int mouseY) {
        int listWidth = getListWidth();
        int listHeight = getListHeight();
        int listX = getListX();
        int listY = getListY();
        
        // リスト背景
        context.fill(listX - 1, listY - 1, listX + listWidth + 1, listY + listHeight + 1, 0xFF666666);
        context.fill(listX, listY, listX + listWidth, listY + listHeight, 0xFF2A2A2A);
        
        // ファイルリストアイテム
        int maxVisibleItems = listHeight / LIST_ITEM_HEIGHT;
        for (int i = 0; i < Math.min(maxVisibleItems, midiFiles.size() - scrollOffset); i++) {
            int fileIndex = i + scrollOffset;
            if (fileIndex >= midiFiles.size()) break;
            
            MidiPlayer.MidiFileInfo file = midiFiles.get(fileIndex);
            int itemY = listY + i * LIST_ITEM_HEIGHT;
            
            // 選択されたアイテムをハイライト
            if (fileIndex == selectedFileIndex) {
                context.fill(listX, itemY, listX + listWidth, itemY + LIST_ITEM_HEIGHT, 0xFF4A90E2);
            }
            
            // マウスホバーエフェクト
            if (mouseX >= listX && mouseX < listX + listWidth &&
                mouseY >= itemY && mouseY < itemY + LIST_ITEM_HEIGHT &&
                fileIndex != selectedFileIndex) {
                context.fill(listX, itemY, listX + listWidth, itemY + LIST_ITEM_HEIGHT, 0xFF404040);
            }
            
            // ファイル名を描画（適切に切り詰め）
            String displayName;
            int color;
            
            if (file.formatType == TYPE_PARENT) {
                displayName = "📁 ..";
                color = 0xFFAAAAFF;
            } else if (file.formatType == TYPE_DIRECTORY) {
                displayName = "📁 " + new File(file.filename).getName();
                color = 0xFFFFFF88;
            } else {
                displayName = "🎵 " + file.getDisplayName();
                color = 0xFFFFFFFF;
            }
            
            if (this.font.width(displayName) > listWidth - 10) {
                // Text is cut to 20px less than the available width so the appended "..." still
                // fits within the 10px margin.
                displayName = this.font.plainSubstrByWidth(displayName, listWidth - 20) + "...";
            }
            
            context.text(this.font, 
                displayName,
                listX + 5, 
                itemY + 4, 
                color, 
                false);
        }
        
        // スクロールバー
        if (midiFiles.size() > maxVisibleItems) {
            int scrollbarX = listX + listWidth - 4;
            int scrollbarWidth = 3;
            int scrollbarHeight = listHeight;
            // Thumb height is proportional to the visible share, with a 10px minimum. With 316px,
            // 19 visible rows and 50 entries, 316*19/50=120.
            int scrollbarThumbHeight = Math.max(10, scrollbarHeight * maxVisibleItems / midiFiles.size());
            int maxScrollOffset = midiFiles.size() - maxVisibleItems;
            // Thumb travel is spread over maxScrollOffset steps. In the 50-entry example, offset
            // 10 gives 94+(316-120)*10/31=157. Math.max guards the division.
            int scrollbarThumbY = listY + (scrollbarHeight - scrollbarThumbHeight) * scrollOffset / Math.max(1, maxScrollOffset);

            // スクロールバー背景
            context.fill(scrollbarX, listY, scrollbarX + scrollbarWidth, listY + scrollbarHeight, 0xFF1A1A1A);
            // スクロールバーサム
            context.fill(scrollbarX, scrollbarThumbY, scrollbarX + scrollbarWidth, scrollbarThumbY + scrollbarThumbHeight, 0xFF888888);
        }
    }
    
    private void renderFileDetails(GuiGraphicsExtractor context) {
        if (selectedFileIndex >= 0 && selectedFileIndex < midiFiles.size()) {
            MidiPlayer.MidiFileInfo selectedFile = midiFiles.get(selectedFileIndex);
            // Directory and parent rows show no details panel.
            if (selectedFile.formatType < 0) return; // 親ディレクトリやディレクトリの場合は表示しない
            
            // 詳細パネルの位置を動的に計算
            int listWidth = getListWidth();
            int listX = getListX();
            int listY = getListY();
            
            int detailsX = listX + listWidth + MARGIN;
            int detailsY = listY;
            // The panel sits one margin right of the list, narrowed if the screen is too small.
            // For width 854: detailsX=609 and width min(200, 225)=200.
            int detailsWidth = Math.min(DETAILS_WIDTH, width - detailsX - MARGIN);
            int detailsHeight = 100;
            
            // 画面に収まるように調整
            if (detailsX + detailsWidth > width - MARGIN) {
                detailsX = width - detailsWidth - MARGIN;
            }
            
            // 詳細パネル背景
            context.fill(detailsX - 5, detailsY - 5, 
                detailsX + detailsWidth + 5, detailsY + detailsHeight + 5, 0xFF000000);
            context.fill(detailsX - 4, detailsY - 4, 
                detailsX + detailsWidth + 4, detailsY + detailsHeight + 4, 0xFF666666);
            context.fill(detailsX - 3, detailsY - 3, 
                detailsX + detailsWidth + 3, detailsY + detailsHeight + 3, 0xFF2A2A2A);
            
            // ファイル詳細テキスト
            String[] details = {
                "File: " + selectedFile.getDisplayName(),
                "Format: " + selectedFile.getFormatDescription(),
                "Tracks: " + selectedFile.numberOfTracks,
                "Division: " + selectedFile.timeDivision,
                "Size: " + selectedFile.getFileSizeDescription()
            };
            
            for (int i = 0; i < details.length; i++) {
                String detail = details[i];
                if (this.font.width(detail) > detailsWidth - 10) {
                    detail = this.font.plainSubstrByWidth(detail, detailsWidth - 20) + "...";
                }
                // Rows are 12px apart, so the five lines use 60px of the 100px panel.
                context.text(this.font, detail, detailsX, detailsY + i * 12, 0xFFFFFFFF, false);
            }
        }
    }
    
    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        double mouseX = event.x();
        double mouseY = event.y();
        int button = event.button();

        // パスフィールドのクリックはEditBoxの処理を優先
        if (pathField.mouseClicked(event, doubleClick)) {
            return true;
        }

        // ファイルリストのクリック判定
        int listWidth = getListWidth();
        int listHeight = getListHeight();
        int listX = getListX();
        int listY = getListY();
        
        if (mouseX >= listX && mouseX < listX + listWidth && 
            mouseY >= listY && mouseY < listY + listHeight) {
            // The row is found by dividing the offset from the list top by the row height and
            // adding the scroll. For example, mouseY 130 with listY 94 gives row 2 plus
            // scrollOffset.
            int clickedIndex = (int) ((mouseY - listY) / LIST_ITEM_HEIGHT) + scrollOffset;
            if (clickedIndex >= 0 && clickedIndex < midiFiles.size()) {
                selectedFileIndex = clickedIndex;
                updateButtonStates();
                
                MidiPlayer.MidiFileInfo selectedItem = midiFiles.get(selectedFileIndex);

                // A single left click opens a directory or parent row. A MIDI row needs a left
                // double-click to play, and other buttons only select.
                if (selectedItem.formatType < 0 && button == 0) {
                    // 左クリックで親ディレクトリやサブディレクトリを開く
                    loadSelectedFile();
                } else if (doubleClick && button == 0) { // 左クリックかつダブルクリックの場合: ファイルを読み込んで再生
                    loadSelectedFile();
                }
                
                return true;
            }
        }
        
        return super.mouseClicked(event, doubleClick);
    }
    
    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        int listWidth = getListWidth();
        int listHeight = getListHeight();
        int listX = getListX();
        int listY = getListY();
        
        if (mouseX >= listX && mouseX < listX + listWidth && 
            mouseY >= listY && mouseY < listY + listHeight) {
            
            int maxVisibleItems = listHeight / LIST_ITEM_HEIGHT;
            int maxScrollOffset = Math.max(0, midiFiles.size() - maxVisibleItems);
            
            // One wheel notch of 1.0 moves three rows, up for positive amounts. The int cast
            // truncates, so an amount of 0.2 moves nothing, and the result is clamped to the valid
            // range.
            scrollOffset = Math.max(0, Math.min(maxScrollOffset, 
                scrollOffset - (int) (verticalAmount * 3)));
            return true;
        }
        
        return super.mouseScrolled(mouseX, mouseY, horizontalAmount, verticalAmount);
    }
    
    @Override
    public void onClose() {
        if (this.minecraft != null) {
            // Returns to the screen that opened the browser instead of closing all screens.
            this.minecraft.gui.setScreen(parent);
        }
    }
    
    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game running while the browser is open.
        return false;
    }
}
