/*
 * Defines a Brigadier argument that reads a file path and offers tab completion for .mid and .midi
 * files. parse accepts either a quoted string or the rest of the input. listSuggestions lists the
 * directory that the typed text points into and proposes matching MIDI files by their full path.
 */
package life.c30.midiplayerMc.client;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.concurrent.CompletableFuture;

import net.minecraft.network.chat.Component;

/**
 * カスタムファイルパス引数タイプ（Tab補完機能付き）
 */
public class FilePathArgumentType implements ArgumentType<String> {
    
    private static final SimpleCommandExceptionType INVALID_PATH_EXCEPTION = new SimpleCommandExceptionType(
            Component.literal("無効なファイルパスです")
    );
    
    public static FilePathArgumentType filePath() {
        return new FilePathArgumentType();
    }
    
    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        // 引用符で囲まれた文字列を処理
        if (reader.canRead() && StringReader.isQuotedStringStart(reader.peek())) {
            // Quoted form lets a path sit before further arguments. Its content is checked for
            // emptiness here but not trimmed.
            String path = reader.readQuotedString();
            if (path.isEmpty()) {
                throw INVALID_PATH_EXCEPTION.create();
            }
            return path;
        }
        
        // 引用符なしの場合は行末まで読み取り
        int start = reader.getCursor();
        // Moving the cursor to the end consumes the whole remaining input, so an unquoted path may
        // contain spaces. It also means nothing can follow this argument.
        reader.setCursor(reader.getTotalLength());
        String path = reader.getString().substring(start, reader.getCursor()).trim();
        if (path.isEmpty()) {
            throw INVALID_PATH_EXCEPTION.create();
        }
        return path;
    }
    
    @Override
    public <S> CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
        String current = builder.getRemaining();
        
        // 現在の入力に基づいてファイル候補を提案
        File file = new File(current);
        // With a trailing separator the typed text is the directory itself, for example
        // "C:\music\" on Windows. Otherwise its parent is used, so "C:\music\so" lists C:\music. A
        // bare name like "so" has a null parent and yields no suggestions.
        File parentDir = current.endsWith(File.separator) ? file : file.getParentFile();
        
        if (parentDir != null && parentDir.exists() && parentDir.isDirectory()) {
            File[] files = parentDir.listFiles();
            if (files != null) {
                for (File f : files) {
                    if (f.getName().toLowerCase().endsWith(".mid") || 
                        f.getName().toLowerCase().endsWith(".midi")) {
                        String suggestion = f.getPath();
                        // The full path is compared as a string with a case-sensitive prefix
                        // check, so a file is suggested only if its path starts with exactly what
                        // was typed.
                        if (suggestion.startsWith(current)) {
                            builder.suggest(suggestion);
                        }
                    }
                }
            }
        }
        
        return builder.buildFuture();
    }
    
    @Override
    public Collection<String> getExamples() {
        return Collections.singleton("example.mid");
    }
}
