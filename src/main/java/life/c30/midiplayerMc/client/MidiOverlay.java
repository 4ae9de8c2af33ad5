/*
 * Draws a heads-up overlay while the MIDI player is playing. It shows an info box (scrolling file
 * name, tick position, tempo, pause state), a progress bar, an optional 128-key piano tinted by
 * the channel sounding each note, and an optional per-channel pitch-bend history graph. render is
 * the only entry point: it first samples pitch bend into a static ring buffer through
 * updateGraphHistory, then stacks each section below the previous one. Visibility, the ring buffer
 * and its index, the timers and the scroll offset are all static, so they persist from one frame
 * to the next.
 */
package life.c30.midiplayerMc.client;

import java.nio.file.Path;
import java.nio.file.Paths;

import life.c30.midiplayerMc.MidiplayerMc;
import life.c30.midiplayerMc.client.config.ClientConfigs;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

/**
 * Has only static members; every method reads player state from MidiPlayer and settings from
 * ClientConfigs on each call.
 */
public class MidiOverlay {
    private static final int MARGIN_TOP = 10;
    private static final int MARGIN_LEFT = 10;
    private static final int LINE_HEIGHT = 12;
    private static final int BACKGROUND_COLOR = 0x80000000; // 半透明黑色
    private static final int BORDER_COLOR = 0xFFFFFFFF; // 白色边框

    // Keyboard constants
    private static final int KEYBOARD_MARGIN_TOP = 5;
    private static final int WHITE_KEY_HEIGHT = 25;
    private static final int BLACK_KEY_HEIGHT = 15;
    /**
     * render clamps the keyboard width to this range: min(600, max(300, screenWidth - 20)). A
     * 427-wide screen gives 407, and a 250-wide screen still gives 300.
     */
    private static final int KEYBOARD_WIDTH = 600; // 键盘最大宽度
    private static final int KEYBOARD_MIN_WIDTH = 300; // 最小键盘宽度

    // Pitch bend graph constants
    private static final int PITCH_BEND_GRAPH_AREA_MARGIN_TOP = 10;

    // Pitch bend graph resources
    private static final int GRAPH_BG_COLOR = 0x50333333; // 半透明深灰色背景
    private static final int GRAPH_CENTER_LINE_COLOR = 0xFF888888; // 中心线颜色：灰色，更实心
    /**
     * At one sample per 50 ms interval, 100 samples span about five seconds of playback.
     */
    private static final int GRAPH_HISTORY_LENGTH = 100; // Number of data points in the graph
    private static final float GRAPH_UPDATE_INTERVAL = 0.05f; // 每50ms更新一次历史记录

    /**
     * One ring buffer per channel (16), holding bend values normalized to -1..1. Slots start at 0,
     * which plots as the center line.
     */
    private static final float[][] pitchBendHistory = new float[16][GRAPH_HISTORY_LENGTH];
    /**
     * Next slot to overwrite, which is also the oldest sample; the newest sample sits one slot
     * before it.
     */
    private static int pitchBendHistoryIndex = 0;
    /**
     * Seconds accumulated toward the next sample; the remainder is carried over rather than reset.
     */
    private static float pitchBendUpdateTimer = 0.0f;
    /**
     * 0 means no reference time yet, so the next updateGraphHistory call only records the time and
     * samples nothing.
     */
    private static long lastUpdateTime = 0;

    // 通道颜色映射
    private static final int[] CHANNEL_COLORS = {
            0xFFFFAA00, // 通道 0: 橙色
            0xFFA0A0FF, // 通道 1: 紫蓝色
            0xFF00AA00, // 通道 2: 绿色
            0xFFFF5555, // 通道 3: 浅红色
            0xFF00AAAA, // 通道 4: 青色
            0xFFFFAA00, // 通道 5: 橙色
            0xFFAAAAAA, // 通道 6: 灰色
            0xFF55FFFF, // 通道 7: 浅青色
            0xFFFFFFFF, // 通道 8: 白色
            0xFFFF55FF, // 通道 9: 品红色
            0xFF55AA00, // 通道 10: 黄绿色
            0xFF0055AA, // 通道 11: 蓝色
            0xFFAA5500, // 通道 12: 棕色
            0xFF5555FF, // 通道 13: 蓝紫色
            0xFFA000A0, // 通道 14: 紫色
            0xFFFF0000  // 通道 15: 亮红色
    };

    private static boolean visible = true;
    private static final int MAX_FILENAME_LENGTH = 20;
    /**
     * Names of this length or shorter are shown unchanged; longer names rotate one character per
     * interval.
     */
    private static final int MIN_SCROLL_LENGTH = 8; // 最小滚动长度
    private static long lastScrollTime = 0;
    private static final long SCROLL_INTERVAL = 500; // 滚动间隔，单位毫秒
    private static int scrollOffset = 0; // 滚动偏移量

    public static void toggleVisibility() {
        visible = !visible;
        MidiplayerMc.LOGGER.info("MIDI overlay " + (visible ? "shown" : "hidden"));
    }

    public static boolean isVisible() {
        return visible;
    }

    public static void render(GuiGraphicsExtractor context) {
        if (!visible || !MidiPlayer.isPlaying()) {
            lastUpdateTime = 0; // 隐藏或停止期间的时间不计入图表计时
            return;
        }
        updateGraphHistory();

        Minecraft minecraft = Minecraft.getInstance();
        Font textRenderer = minecraft.font;

        int screenWidth = minecraft.getWindow().getGuiScaledWidth();
        int screenHeight = minecraft.getWindow().getGuiScaledHeight();

        String filename = getFilename();
        long currentTick = MidiPlayer.getCurrentTick();
        long totalTicks = MidiPlayer.getTotalTicks();
        double progress = totalTicks > 0 ? (double) currentTick / totalTicks : 0;
        // Dividing 60,000,000 by the tempo treats it as microseconds per quarter note; for
        // example, 500000 gives 120.0 BPM.
        double bpm = 60000000.0 / MidiPlayer.getCurrentTempo();
        boolean isPaused = MidiPlayer.isPaused();

        // The § sequences are Minecraft formatting codes; they are rendered as colors and styles,
        // not as visible characters.
        String[] lines = {
                "§l§6MIDI Player",
                "§r§fFile: §e" + filename,
                String.format("§fPosition: §e%d§f/§e%d §f(§e%.1f%%§f)", currentTick, totalTicks, progress * 100),
                String.format("§fTempo: §e%.1f §fBPM", bpm),
                "§fStatus: " + (isPaused ? "§c■ Paused" : "§a▶ Playing")
        };

        int maxWidth = 0;
        for (String line : lines) {
            // Width is measured with the codes removed, so the box is sized to the visible text
            // only.
            int width = textRenderer.width(Component.nullToEmpty(stripFormatting(line)));
            maxWidth = Math.max(maxWidth, width);
        }

        int padding = 5;
        int boxWidth = maxWidth + padding * 2;
        // Five lines at 12 px plus 5 px of padding on each side gives a box height of 70.
        int boxHeight = lines.length * LINE_HEIGHT + padding * 2;

        int marginLeft = MARGIN_LEFT;
        int marginTop = MARGIN_TOP;

        // If the box would overflow the right edge, it is shifted left but kept at least padding
        // pixels from the left edge.
        if (marginLeft + boxWidth > screenWidth) {
            marginLeft = Math.max(padding, screenWidth - boxWidth - padding);
        }

        // The background starts padding pixels above and to the left of the first text line's
        // origin; the outline below covers the same rectangle.
        context.fill(marginLeft - padding, marginTop - padding,
                marginLeft + boxWidth, marginTop + boxHeight, BACKGROUND_COLOR);

        context.outline(marginLeft - padding, marginTop - padding,
                boxWidth + padding, boxHeight + padding, BORDER_COLOR);

        for (int i = 0; i < lines.length; i++) {
            context.text(textRenderer, Component.nullToEmpty(lines[i]), marginLeft, marginTop + i * LINE_HEIGHT, 0xFFFFFFFF, true);
        }

        // This equals maxWidth, so the bar is exactly as wide as the longest line and sits 2 px
        // below the box. progressWidth is truncated, so the bar fills completely only at the last
        // tick.
        int barWidth = boxWidth - padding * 2;
        int barHeight = 2;
        int barX = marginLeft;
        int barY = marginTop + boxHeight + 2;

        context.fill(barX, barY, barX + barWidth, barY + barHeight, 0xFF555555);
        int progressWidth = (int) (barWidth * progress);
        context.fill(barX, barY, barX + progressWidth, barY + barHeight, 0xFF00FF00);

        int keyboardY = barY + barHeight + KEYBOARD_MARGIN_TOP;
        // Vertical space from the top of the keyboard down to a MARGIN_TOP gap above the screen
        // bottom.
        int remainingHeight = screenHeight - keyboardY - MARGIN_TOP;

        // 计算键盘宽度
        int keyboardWidth = Math.min(KEYBOARD_WIDTH, Math.max(KEYBOARD_MIN_WIDTH, screenWidth - MARGIN_LEFT * 2));
        int keyboardX = marginLeft; // 让键盘和播放信息框左对齐
        // Called whether or not the keyboard is enabled; drawKeyboard checks the config itself.
        drawKeyboard(context, textRenderer, keyboardX, keyboardY, keyboardWidth);

        // 计算键盘实际高度，键盘关闭时为0
        int keyboardHeight;
        // Mirrors drawKeyboard's own config check, so the graph moves up into the keyboard's space
        // when the keyboard is off.
        if (ClientConfigs.getClientConfig().keyboard) {
            keyboardHeight = WHITE_KEY_HEIGHT + 2; // 加上底部边框，不考虑黑键高度
        } else {
            keyboardHeight = 0;
        }

        // The 90 matches drawPitchBendGraph's fixed height of 20 + 60 + 2 * 5. The graph uses the
        // info box width, not the keyboard width.
        if (remainingHeight > keyboardHeight + PITCH_BEND_GRAPH_AREA_MARGIN_TOP + 90) { // 图表高度为90
            int pitchBendGraphY = keyboardY + keyboardHeight + PITCH_BEND_GRAPH_AREA_MARGIN_TOP;
            drawPitchBendGraph(context, marginLeft, pitchBendGraphY, boxWidth, textRenderer);
        }
    }

    /**
     * Spreads all 128 MIDI notes over 75 white keys: ten octaves of 7, plus 120, 122, 124, 125 and
     * 127. With width 600 each white key is 8 px and each black key 4 px (4.8 truncated). With
     * width 407 they are 5 px and 3 px, and the drawn width shrinks to 375.
     */
    private static void drawKeyboard(GuiGraphicsExtractor context, Font textRenderer, int x, int y, int width) {
        if (!ClientConfigs.getClientConfig().keyboard) {
            return;
        }

        int startNote = 0;
        int endNote = 127;

        // 1. 计算实际白键数量，以确定白键宽度
        int whiteKeysInRange = 0;
        for (int note = startNote; note <= endNote; note++) {
            if (!isBlackKey(note)) {
                whiteKeysInRange++;
            }
        }

        int whiteKeyWidth = Math.max(3, width / whiteKeysInRange); // 整数像素宽度
        int blackKeyWidth = Math.max(2, (int)(whiteKeyWidth * 0.6)); // 黑键宽度

        // 确保键盘总宽度不超过分配的 `width`
        int actualKeyboardDrawWidth = Math.min(width, whiteKeyWidth * whiteKeysInRange);

        // 背景
        context.fill(x, y, x + actualKeyboardDrawWidth, y + WHITE_KEY_HEIGHT + 2, 0xFF333333);

        // 用于存储每个白键的左边缘像素 X 坐标，以便后续精确放置黑键
        int[] whiteKeyPositions = new int[128];
        // Black-key entries stay -1; only white notes receive a left-edge X.
        for (int i = 0; i < whiteKeyPositions.length; i++) {
            whiteKeyPositions[i] = -1; // -1 表示非白键或未定义位置
        }

        // 2. 绘制所有白键
        int currentWhiteKeyDisplayIndex = 0; // 这只是用于计算x坐标的辅助变量
        for (int note = startNote; note <= endNote; note++) {
            if (!isBlackKey(note)) {
                int noteX = x + currentWhiteKeyDisplayIndex * whiteKeyWidth;
                whiteKeyPositions[note] = noteX; // 存储每个白键的起始 X 坐标

                // A result of -1 means the note is not sounding and the key keeps its default
                // color; the modulo keeps channel numbers above 15 inside the color table.
                int sourceChannel = MidiPlayer.getActiveNoteSourceChannel(note);
                int keyColor = 0xFFFFFFFF;
                if (sourceChannel != -1) {
                    keyColor = CHANNEL_COLORS[sourceChannel % CHANNEL_COLORS.length];
                }

                context.fill(noteX, y, noteX + whiteKeyWidth, y + WHITE_KEY_HEIGHT, keyColor);
                // 白键左侧边框
                context.fill(noteX, y, noteX + 1, y + WHITE_KEY_HEIGHT, 0xFF000000);
                currentWhiteKeyDisplayIndex++;
            }
        }

        // 3. 绘制黑键
        for (int note = startNote; note <= endNote; note++) {
            if (isBlackKey(note)) {
                // 找到这个黑键左侧最近的白键的note
                int leftWhiteNote = note -1;
                if (leftWhiteNote < startNote || whiteKeyPositions[leftWhiteNote] == -1) {
                    continue;
                }
                int leftWhiteKeyX = whiteKeyPositions[leftWhiteNote];

                int blackKeyX;

                // 计算黑键的基准X坐标，使其跨越白键边界
                // 黑键的中心在白键边界上，所以从左白键的右边缘减去黑键宽度的一半
                int noteInOctave = note % 12;
                // All five cases center the black key on the right edge of its left white key. For
                // example, with C at x=0, white 8 px and black 4 px, C# starts at 8 - 2 = 6 and
                // spans 6..10.
                switch (noteInOctave) {
                    case 1: // C#
                        blackKeyX = leftWhiteKeyX + whiteKeyWidth - blackKeyWidth / 2;
                        break;
                    case 3: // D#
                        blackKeyX = leftWhiteKeyX + whiteKeyWidth - blackKeyWidth / 2;
                        break;
                    case 6: // F#
                        blackKeyX = leftWhiteKeyX + whiteKeyWidth - blackKeyWidth / 2;
                        break;
                    case 8: // G#
                        blackKeyX = leftWhiteKeyX + whiteKeyWidth - blackKeyWidth / 2;
                        break;
                    case 10: // A#
                        blackKeyX = leftWhiteKeyX + whiteKeyWidth - blackKeyWidth / 2;
                        break;
                    default:
                        continue; // 不应该到达这里
                }

                // 确保黑键不会绘制到键盘边界之外
                if (blackKeyX < x || blackKeyX + blackKeyWidth > x + actualKeyboardDrawWidth) {
                    continue;
                }

                int sourceChannel = MidiPlayer.getActiveNoteSourceChannel(note);
                int keyColor = 0xFF000000;
                if (sourceChannel != -1) {
                    keyColor = CHANNEL_COLORS[sourceChannel % CHANNEL_COLORS.length];
                }

                context.fill(blackKeyX, y, blackKeyX + blackKeyWidth, y + BLACK_KEY_HEIGHT, keyColor);

                // Idle black keys get dark gray left, right and bottom edges. Active keys get
                // their channel color at 70% brightness; channel 8's 0xFFFFFFFF becomes
                // 0xFFB2B2B2.
                if (sourceChannel == -1) {
                    // 无活动音符时的黑键边框
                    context.fill(blackKeyX, y, blackKeyX + 1, y + BLACK_KEY_HEIGHT, 0xFF222222);
                    context.fill(blackKeyX + blackKeyWidth - 1, y, blackKeyX + blackKeyWidth, y + BLACK_KEY_HEIGHT, 0xFF222222);
                    context.fill(blackKeyX, y + BLACK_KEY_HEIGHT - 1, blackKeyX + blackKeyWidth, y + BLACK_KEY_HEIGHT, 0xFF222222);
                } else {
                    // 黑键边框也使用通道颜色，更暗一点
                    int borderColor = darkenColor(keyColor, 0.7f);
                    context.fill(blackKeyX, y, blackKeyX + 1, y + BLACK_KEY_HEIGHT, borderColor);
                    context.fill(blackKeyX + blackKeyWidth - 1, y, blackKeyX + blackKeyWidth, y + BLACK_KEY_HEIGHT, borderColor);
                    context.fill(blackKeyX, y + BLACK_KEY_HEIGHT - 1, blackKeyX + blackKeyWidth, y + BLACK_KEY_HEIGHT, borderColor);
                }
            }
        }
        // 绘制八度分界线，每个八度一条
        for (int octave = -1; octave <= 9; octave++) {
            // The label is note / 12, so middle C (MIDI 60) is labeled 5; the loop reaches C at
            // most at 108 (octave 9).
            int cNoteInOctave = octave * 12; // C 音符的 MIDI 值

            if (cNoteInOctave >= startNote && cNoteInOctave <= endNote) {
                 if (whiteKeyPositions[cNoteInOctave] == -1) {
                     continue; // C 音符不在白键位置列表中
                 }

                // 直接使用 C 音符左边缘的精确像素坐标
                int octaveLineX = whiteKeyPositions[cNoteInOctave];

                // 绘制蓝色的八度分界线
                context.fill(octaveLineX, y, octaveLineX + Math.min(2, whiteKeyWidth / 2 + 1), y + WHITE_KEY_HEIGHT, 0xFF0000FF); // 使用蓝色，宽度最多2像素

                // 白键太窄时只显示每两个八度的标签，避免文字挤在一起
                if (whiteKeyWidth < 4 && octave % 2 != 0) {
                    continue;
                }

                String octaveText = String.valueOf(octave);
                int textRenderWidth = textRenderer.width(octaveText);
                int textDisplayX = octaveLineX + whiteKeyWidth / 2 - textRenderWidth / 2;
                int textDisplayY = y + WHITE_KEY_HEIGHT - 8;

                // 确保文字不会绘制到键盘边界之外
                if (whiteKeyWidth >= textRenderWidth + 2 &&
                    textDisplayX >= x && textDisplayX + textRenderWidth <= x + actualKeyboardDrawWidth) {
                    context.text(textRenderer, Component.nullToEmpty(octaveText), textDisplayX, textDisplayY, 0xFFFFFFFF, true);
                }
            }
        }
    }

    /**
     * Fixed at 90 px tall. It plots one line per enabled channel whose stored history is not
     * entirely zero.
     */
    private static void drawPitchBendGraph(GuiGraphicsExtractor context, int x, int y, int graphTotalWidth, Font textRenderer) {
        if (!ClientConfigs.getClientConfig().pitch_bend_graph) {
            return;
        }

        int titleHeight = 20;
        int padding = 5;
        int graphHeight = titleHeight + 60 + padding * 2; // 标题 + 曲线图区域 + 上下边距

        // 绘制背景和边框
        context.fill(x, y, x + graphTotalWidth, y + graphHeight, BACKGROUND_COLOR);
        context.outline(x, y, graphTotalWidth, graphHeight, BORDER_COLOR);

        // 绘制标题
        context.text(textRenderer, Component.nullToEmpty("§lPitch Bend History"), x + padding, y + padding, 0xFFFFFFFF, true);

        int graphAreaX = x + padding;
        int graphAreaY = y + titleHeight + padding;
        int graphAreaWidth = graphTotalWidth - padding * 2;
        int graphAreaHeight = 60; // 曲线图区域高度

        // 绘制曲线图背景
        context.fill(graphAreaX, graphAreaY, graphAreaX + graphAreaWidth, graphAreaY + graphAreaHeight, GRAPH_BG_COLOR);

        // 绘制中心线
        int centerY = graphAreaY + graphAreaHeight / 2;
        context.fill(graphAreaX, centerY - 1, graphAreaX + graphAreaWidth, centerY + 1, GRAPH_CENTER_LINE_COLOR);

        // 绘制顶部和底部边框，增强视觉分隔
        context.fill(graphAreaX, graphAreaY, graphAreaX + graphAreaWidth, graphAreaY + 1, GRAPH_CENTER_LINE_COLOR); // Top border
        context.fill(graphAreaX, graphAreaY + graphAreaHeight - 1, graphAreaX + graphAreaWidth, graphAreaY + graphAreaHeight, GRAPH_CENTER_LINE_COLOR); // Bottom border


        // 绘制每个通道的音高弯曲历史曲线
        for (int ch = 0; ch < 16; ch++) {
            boolean isChEnabled = MidiPlayer.isChannelEnabled(ch);
            if (isChEnabled) {
                boolean hasActivity = false;
                for(int i = 0; i < GRAPH_HISTORY_LENGTH; i++) {
                    // A sample is exactly 0 only when the raw bend was 8192, so channels that
                    // stayed centered are skipped instead of redrawing the center line.
                    if (pitchBendHistory[ch][i] != 0) {
                        hasActivity = true;
                        break;
                    }
                }

                if (hasActivity) {
                    int baseColor = CHANNEL_COLORS[ch % CHANNEL_COLORS.length];
                    int[] pointsX = new int[GRAPH_HISTORY_LENGTH];
                    int[] pointsY = new int[GRAPH_HISTORY_LENGTH];

                    // 计算曲线上的点
                    for (int i = 0; i < GRAPH_HISTORY_LENGTH; i++) {
                        // i = 0 is the newest sample. Adding the length keeps the dividend
                        // non-negative; with index 0 and i = 99, this gives (0 - 1 - 99 + 100) %
                        // 100 = 0.
                        int historyIdx = (pitchBendHistoryIndex - 1 - i + GRAPH_HISTORY_LENGTH) % GRAPH_HISTORY_LENGTH;
                        float bendValue = pitchBendHistory[ch][historyIdx];

                        // X 坐标：最新数据在右侧 (graphAreaX + graphAreaWidth)，滚动方向向左
                        pointsX[i] = graphAreaX + graphAreaWidth - (i * graphAreaWidth / GRAPH_HISTORY_LENGTH);
                        // Y 坐标映射到图表区域：1 在顶部，-1 在底部，0 在中心
                        float normalizedY = (-bendValue * 0.5f + 0.5f); // 映射到 0 ~ 1
                        // A bend of 0.5 maps to 0.25, which is 15 px below the top of the 60 px
                        // area.
                        pointsY[i] = graphAreaY + (int)(normalizedY * graphAreaHeight);
                    }

                    // 绘制曲线
                    for (int i = 1; i < GRAPH_HISTORY_LENGTH; i++) {
                        drawLine(context, pointsX[i-1], pointsY[i-1], pointsX[i], pointsY[i], baseColor);
                    }
                }
            }
        }
    }

    // 绘制带发光效果的线条
    private static void drawLineWithGlow(GuiGraphicsExtractor context, int x1, int y1, int x2, int y2, int color) {
        // Draws the main line, then two parallel pairs offset 1 and 2 px along the unit normal, at
        // 40% and 20% of the color's alpha.
        drawLine(context, x1, y1, x2, y2, color);
        int glowColor1 = addAlpha(color, 0.4f);
        int glowColor2 = addAlpha(color, 0.2f);
        int dx = x2 - x1, dy = y2 - y1;
        float length = (float) Math.sqrt(dx * dx + dy * dy);
        // A zero-length segment has no normal, and dividing by zero below would produce NaN
        // coordinates.
        if (length == 0) return;
        float normalX = -dy / length, normalY = dx / length;
        float offset1 = 1.0f, offset2 = 2.0f;
        drawLine(context, Math.round(x1 + normalX * offset1), Math.round(y1 + normalY * offset1),
                Math.round(x2 + normalX * offset1), Math.round(y2 + normalY * offset1), glowColor1);
        drawLine(context, Math.round(x1 - normalX * offset1), Math.round(y1 - normalY * offset1),
                Math.round(x2 - normalX * offset1), Math.round(y2 - normalY * offset1), glowColor1);
        drawLine(context, Math.round(x1 + normalX * offset2), Math.round(y1 + normalY * offset2),
                Math.round(x2 + normalX * offset2), Math.round(y2 + normalY * offset2), glowColor2);
        drawLine(context, Math.round(x1 - normalX * offset2), Math.round(y1 - normalY * offset2),
                Math.round(x2 - normalX * offset2), Math.round(y2 - normalY * offset2), glowColor2);
    }

    /**
     * Both endpoints are inclusive. Horizontal and vertical lines are drawn as a single rectangle;
     * other lines plot one pixel per step using Bresenham's algorithm.
     */
    private static void drawLine(GuiGraphicsExtractor context, int x1, int y1, int x2, int y2, int color) {
        int thickness = 1;

        // Optimize horizontal lines
        if (y1 == y2) {
            int startX = Math.min(x1, x2);
            int endX = Math.max(x1, x2);
            context.fill(startX, y1, endX + 1, y1 + thickness, color);
            return;
        }

        // Optimize vertical lines
        if (x1 == x2) {
            int startY = Math.min(y1, y2);
            int endY = Math.max(y1, y2);
            context.fill(x1, startY, x1 + thickness, endY + 1, color);
            return;
        }

        int dx = Math.abs(x2 - x1);
        int dy = Math.abs(y2 - y1);
        int sx = x1 < x2 ? 1 : -1;
        int sy = y1 < y2 ? 1 : -1;
        // err tracks how far the plotted pixel is from the ideal line. For example, from (0,0) to
        // (3,1) this plots (0,0), (1,0), (2,1) and (3,1).
        int err = dx - dy;

        while (true) {
            context.fill(x1, y1, x1 + thickness, y1 + thickness, color);

            if (x1 == x2 && y1 == y2) {
                break;
            }

            int e2 = 2 * err;
            if (e2 > -dy) {
                err -= dy;
                x1 += sx;
            }
            if (e2 < dx) {
                err += dx;
                y1 += sy;
            }
        }
    }

    /**
     * Scales the existing alpha rather than replacing it; 0xFF at 0.4 becomes 102 (0x66), while
     * RGB is kept.
     */
    private static int addAlpha(int color, float alpha) {
        int originalAlpha = (color >> 24) & 0xFF;
        int newAlpha = (int)(originalAlpha * alpha);
        return (newAlpha << 24) | (color & 0x00FFFFFF);
    }

    /**
     * Keeps alpha and scales each RGB channel, truncating the results.
     */
    private static int darkenColor(int color, float factor) {
        int a = (color >> 24) & 0xFF;
        int r = (int)(((color >> 16) & 0xFF) * factor);
        int g = (int)(((color >> 8) & 0xFF) * factor);
        int b = (int)((color & 0xFF) * factor);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    private static boolean isBlackKey(int note) {
        // For non-negative notes, remainders 1, 3, 6, 8 and 10 are the sharps of each octave.
        int noteInOctave = note % 12;
        return noteInOctave == 1 || noteInOctave == 3 || noteInOctave == 6 || noteInOctave == 8 || noteInOctave == 10;
    }

    // 获取当前MIDI文件名称
    private static String getFilename() {
        if (MidiPlayer.getCurrentMidiFile() == null || MidiPlayer.getCurrentMidiFilePath() == null) {
            return "Unknown";
        }
        try {
            Path path = Paths.get(MidiPlayer.getCurrentMidiFilePath());
            String filename = path.getFileName().toString();
            if (filename.length() <= MIN_SCROLL_LENGTH) {
                return filename;
            }

            long currentTime = System.currentTimeMillis();
            // Advances at most one character per call, so a long pause between frames does not
            // skip ahead.
            if (currentTime - lastScrollTime > SCROLL_INTERVAL) {
                scrollOffset = (scrollOffset + 1) % filename.length();
                lastScrollTime = currentTime;
            }

            // The rotated text is always one character longer than the name. For example,
            // "song_name.mid" at offset 3 becomes "g_name.mid son", and at offset 0 it is the name
            // plus a trailing space.
            String scrolledFilename = filename.substring(scrollOffset) + " " + filename.substring(0, scrollOffset);
            // 如果滚动后的文件名仍然超过最大显示长度，则截断
            if (scrolledFilename.length() > MAX_FILENAME_LENGTH) {
                scrolledFilename = scrolledFilename.substring(0, MAX_FILENAME_LENGTH) + "...";
            }
            return scrolledFilename;
        } catch (Exception e) {
            return MidiPlayer.getCurrentMidiFilePath();
        }
    }

    private static String stripFormatting(String text) {
        // Removes § followed by a digit, a-f, k-o or r; these are the color, style and reset
        // codes.
        return text.replaceAll("§[0-9a-fk-or]", "");
    }

    // 按固定间隔记录各通道的音高弯曲值
    private static void updateGraphHistory() {
        long currentTime = System.currentTimeMillis();
        if (lastUpdateTime == 0) {
            lastUpdateTime = currentTime;
            return;
        }

        float elapsedTime = (currentTime - lastUpdateTime) / 1000.0f;
        lastUpdateTime = currentTime;

        pitchBendUpdateTimer += elapsedTime;

        if (pitchBendUpdateTimer >= GRAPH_UPDATE_INTERVAL) {
            for (int ch = 0; ch < 16; ch++) {
                int rawBendValue = MidiPlayer.getChannelRawPitchBendValue(ch); // 0-16383
                // Maps the 14-bit value so that 0 becomes -1, 8192 becomes 0 and 16383 becomes
                // about 0.9999.
                float normalizedBend = (rawBendValue - 8192.0f) / 8192.0f; // -1 to 1
                pitchBendHistory[ch][pitchBendHistoryIndex] = normalizedBend;
            }
            // Writes each channel's sample into the same slot before advancing, so every channel's
            // ring stays aligned.
            pitchBendHistoryIndex = (pitchBendHistoryIndex + 1) % GRAPH_HISTORY_LENGTH;
            pitchBendUpdateTimer -= GRAPH_UPDATE_INTERVAL;
        }
    }
}
