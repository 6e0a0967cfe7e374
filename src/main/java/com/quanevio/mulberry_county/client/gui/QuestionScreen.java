/*
 * Runs a sequence of multiple-choice questions on a black screen: either the fixed seven-question
 * homework, or a nightmare of three seeded picks followed by a closing wake question.
 * layoutChoices rebuilds the answer buttons for the current question. A click, or a call to
 * choose, records the verdict and disables the buttons, and the tick handler then counts feedback
 * ticks before advancing the index. Rendering types the question out from the age counter, which
 * resets on each advance. After the last question's feedback, the score is sent once to the server
 * with an action naming which quiz finished.
 */
package com.quanevio.mulberry_county.client.gui;

import com.quanevio.mulberry_county.client.ClientStory;
import com.quanevio.mulberry_county.network.C2SStoryActionPacket;
import com.quanevio.mulberry_county.network.ModNetwork;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * The homework quiz and the nightmare questions. Each question's text is typed out, the
 * answer gets brief feedback, and once all are answered the score is sent to the server.
 */
@OnlyIn(Dist.CLIENT)
public class QuestionScreen extends Screen {

    /**
     * correct is the index into answerKeys of the right answer, or -1 when no choice counts as
     * right.
     */
    public record Question(String textKey, List<String> answerKeys, int correct) {
    }

    private static final String HW = "homework.mulberry_county.";
    private static final String NM = "nightmare.mulberry_county.";

    /** How long the feedback after an answer stays before moving on; longer for the last question. */
    private static final int FEEDBACK_TICKS = 16;   // ~0.8s of "correct!" before moving on
    /**
     * The last question holds its feedback for 40 ticks instead of 16, which leaves room for the
     * nightmare's wake line to finish its 10-tick fade-in.
     */
    private static final int LAST_FEEDBACK_TICKS = 40;

    private static final RandomSource RANDOM = RandomSource.m_216327_();

    private final boolean nightmare;
    private final List<Question> questions;
    private int index;
    private int score;
    /**
     * -1 means the current question is still open; from 0 upward it counts ticks since an answer
     * was chosen.
     */
    private int feedback = -1;
    private boolean lastWasRight;
    /**
     * Ticks since the current question appeared; drives the typewriter reveal and is reset to 0 on
     * each advance.
     */
    private int age;
    /**
     * Guards against sending the result packet more than once.
     */
    private boolean sent;

    private final List<Button> choices = new ArrayList<>();

    /** Number of nightmare questions the random ones are drawn from. */
    public static final int NIGHTMARE_POOL = 7;

    private QuestionScreen(boolean nightmare, List<Question> questions) {
        super(Component.m_237115_(nightmare ? NM + "title" : HW + "title"));
        this.nightmare = nightmare;
        this.questions = questions;
    }

    /** The homework: seven questions in fixed order. */
    public static QuestionScreen homework() {
        return new QuestionScreen(false, homeworkQuestions());
    }

    /** Four answers per question; a correct index of -1 means no answer is right. */
    public static List<Question> homeworkQuestions() {
        // Question 6 has -1, so it can never be answered right and the best homework score is 6 of
        // 7.
        int[] correct = {0, 2, 3, 1, 2, 1, -1};
        List<Question> list = new ArrayList<>();
        for (int q = 0; q < correct.length; q++) {
            List<String> answers = new ArrayList<>();
            for (int a = 0; a < 4; a++) {
                answers.add(HW + "q" + q + ".a" + a);
            }
            list.add(new Question(HW + "q" + q, answers, correct[q]));
        }
        return list;
    }

    /** The nightmare: three questions drawn from the pool by the seed, then the wake question. */
    public static QuestionScreen nightmare(int seed) {
        return new QuestionScreen(true, nightmareQuestions(seed));
    }

    public static List<Question> nightmareQuestions(int seed) {
        List<Integer> pool = new ArrayList<>();
        for (int i = 0; i < NIGHTMARE_POOL; i++) {
            pool.add(i);
        }
        // Seeding java.util.Random makes the shuffle reproducible, so the same seed always yields
        // the same three questions in the same order.
        Collections.shuffle(pool, new Random(seed));

        List<Question> list = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            // Every nightmare question has correct -1, so answer never counts one as right and a
            // nightmare score is always 0.
            list.add(new Question(NM + "q" + pool.get(i), List.of(NM + "yes", NM + "no"), -1));
        }
        // The wake question always comes last.
        list.add(new Question(NM + "wake", List.of(NM + "yes", NM + "no"), -1));
        return list;
    }

    @Override
    protected void m_7856_() {
        layoutChoices();
    }

    private void layoutChoices() {
        // The previous buttons are removed from the screen before the list is cleared, so running
        // layout again on resize or advance does not stack buttons.
        choices.forEach(this::m_169411_);
        choices.clear();
        // Past the last question no buttons are added, leaving the closing "..." view without
        // controls.
        if (index >= questions.size()) {
            return;
        }
        Question q = questions.get(index);
        int n = q.answerKeys().size();
        int buttonWidth = n > 2 ? 120 : 100;
        int gap = 10;
        int top = (int) (f_96544_ * 0.58f);

        for (int i = 0; i < n; i++) {
            // More than two answers form a two-column grid; with four 120-wide answers, indices 0
            // and 2 sit at x = width/2 - 125 and indices 1 and 3 at width/2 + 5, with rows 26
            // pixels apart.
            int col = n > 2 ? i % 2 : i;
            int row = n > 2 ? i / 2 : 0;
            int x = f_96543_ / 2 + (col == 0 ? -buttonWidth - gap / 2 : gap / 2);
            int y = top + row * 26;
            // Copies the loop index into an effectively final local so the lambda can capture it.
            int choice = i;
            Button b = Button.m_253074_(Component.m_237115_(q.answerKeys().get(i)), btn -> answer(choice))
                    .m_252987_(x, y, buttonWidth, 20).m_253136_();
            choices.add(b);
            m_142416_(b);
        }
    }

    /** Which question is being asked. */
    public int index() {
        return index;
    }

    /** Press an answer as if clicked. */
    public void choose(int choice) {
        answer(choice);
    }

    private void answer(int choice) {
        // Presses during feedback or after the end are ignored, so a second click cannot score
        // twice.
        if (feedback >= 0 || index >= questions.size()) {
            return; // already answered this one
        }
        Question q = questions.get(index);
        lastWasRight = q.correct() >= 0 && q.correct() == choice;
        if (lastWasRight) {
            score++;
        }
        feedback = 0;
        // Disabling every button blocks further clicks until layoutChoices replaces them.
        choices.forEach(b -> b.f_93623_ = false);
    }

    @Override
    public void m_86600_() {
        age++;
        if (feedback < 0) {
            return;
        }
        feedback++;
        boolean last = index == questions.size() - 1;
        // For a middle question, feedback counts 1 to 16 and the advance happens on the tick it
        // reaches 16.
        if (feedback < (last ? LAST_FEEDBACK_TICKS : FEEDBACK_TICKS)) {
            return;
        }
        feedback = -1;
        // Resetting age restarts the typewriter for the next question.
        age = 0;
        index++;
        if (index < questions.size()) {
            layoutChoices();
            return;
        }
        // All done: send the score to the server once.
        if (!sent) {
            sent = true;
            // Marks completion in the shared client story state before the packet goes out.
            ClientStory.questionsDone = true;
            ModNetwork.sendToServer(new C2SStoryActionPacket(
                    nightmare ? C2SStoryActionPacket.Action.NIGHTMARE_DONE
                            : C2SStoryActionPacket.Action.HOMEWORK_DONE,
                    score));
        }
    }

    @Override
    public void m_280273_(GuiGraphics g) {
        g.m_280509_(0, 0, f_96543_, f_96544_, 0xFF000000);
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partial) {
        m_280273_(g);
        if (index < questions.size()) {
            Question q = questions.get(index);
            boolean creepy = nightmare || q.correct() < 0;
            int colour = nightmare ? 0xB8A0A0 : 0xE8E8E8;

            if (!nightmare) {
                Component header = Component.m_237115_(HW + "title")
                        .m_130946_("  " + (index + 1) + "/" + questions.size());
                StoryOverlay.drawCentered(g, f_96547_, header, f_96543_ / 2f, f_96544_ * 0.18f, 1f, 0x8A8A8A, 1f, false);
            }

            // The question is typed out: creepy ones come in slower, nightmare ones jitter.
            String full = Component.m_237115_(q.textKey()).getString();
            // During feedback t is forced high so the whole text shows at once; otherwise a normal
            // question reveals 2.5 characters per tick (25 after 10 ticks) and a creepy one 0.9 (9
            // after 10 ticks).
            float t = (feedback >= 0 ? 999 : age + partial) * (creepy ? 0.9f : 2.5f);
            String shown = full.substring(0, Math.min(full.length(), (int) t));
            // The wrap width is divided by the 1.5 draw scale, so lines span about 70% of the
            // screen once scaled up.
            List<FormattedCharSequence> lines = f_96547_.m_92923_(Component.m_237113_(shown), (int) (f_96543_ * 0.7f / 1.5f));
            float y = f_96544_ * 0.32f;
            for (FormattedCharSequence seq : lines) {
                // A fresh random offset of up to ±0.6 is drawn for each line every frame, making
                // nightmare text shimmer.
                float jx = (creepy && nightmare) ? (RANDOM.m_188501_() - 0.5f) * 1.2f : 0f;
                StoryOverlay.drawCentered(g, f_96547_, seq, f_96543_ / 2f + jx, y, 1.5f, colour, 1f, false);
                // Line spacing is the font height plus 3, scaled by the same 1.5 factor as the
                // text.
                y += (f_96547_.f_92710_ + 3) * 1.5f;
            }

            // Drawn after the question so the buttons sit over the text, and before the feedback
            // so the verdict sits over the buttons.
            super.m_88315_(g, mouseX, mouseY, partial);

            if (feedback >= 0) {
                drawFeedback(g, q, partial);
            }
        } else {
            // All questions answered.
            StoryOverlay.drawCentered(g, f_96547_, Component.m_237113_("..."), f_96543_ / 2f, f_96544_ * 0.45f,
                    2f, 0x6A6A6A, 1f, false);
        }
    }

    private void drawFeedback(GuiGraphics g, Question q, float partialTick) {
        boolean last = index == questions.size() - 1;
        if (nightmare) {
            if (last) {
                // The wake line fades in over 10 ticks after the last answer and stays fully
                // opaque for the rest of the 40-tick hold.
                float alpha = Mth.m_14036_((feedback + partialTick) / 10f, 0f, 1f);
                StoryOverlay.drawCentered(g, f_96547_, Component.m_237115_(NM + "then_wake"),
                        f_96543_ / 2f, f_96544_ * 0.82f, 2f, 0xC01010, alpha, false);
            }
            // Nightmare answers other than the last get no visible verdict.
            return;
        }
        Component text = lastWasRight ? Component.m_237115_(HW + "correct") : Component.m_237115_(HW + "wrong");
        int colour = lastWasRight ? 0x3FBF3F : 0xD02020;
        float scale = q.correct() < 0 ? 3f : 1.6f; // a question with no right answer gets a larger verdict
        StoryOverlay.drawCentered(g, f_96547_, text, f_96543_ / 2f, f_96544_ * 0.84f, scale, colour, 1f, false);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    @Override
    public boolean m_6913_() {
        // Returning false keeps the escape key from closing the quiz before the score is sent.
        return false;
    }
}
