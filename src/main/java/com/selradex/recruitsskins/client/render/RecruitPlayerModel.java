package com.selradex.recruitsskins.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.talhanation.recruits.entities.AbstractRecruitEntity;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;

/**
 * A player model used by the custom-skin outer layer pass.
 *
 * <p>The outer parts (jacket, sleeves, pants) stay hidden during normal rendering and are
 * only shown inside {@link #renderOuterOnly}, which in turn hides the inner parts.
 */
public class RecruitPlayerModel extends PlayerModel<AbstractRecruitEntity> {
    public RecruitPlayerModel(ModelPart root, boolean slim) {
        super(root, slim);
        // Outer parts start hidden, so ordinary renders of this model draw only the inner parts.
        // renderOuterOnly is the one place that shows them.
        hideOuterParts();
    }

    @Override
    public void m_8009_(boolean hatVisible) {
        // Whatever super.m_8009_ sets, the outer parts are hidden again afterwards. That keeps
        // them hidden outside renderOuterOnly.
        super.m_8009_(hatVisible);
        hideOuterParts();
    }

    /**
     * Draws only the outer parts, then restores the inner parts' visibility and hides the outer
     * parts again.
     */
    public void renderOuterOnly(PoseStack poseStack, VertexConsumer consumer, int light,
                                int packedOverlay) {
        // Snapshot of the inner parts' f_104207_ flags. The finally block restores them, so a
        // failing render still leaves visibility as it found it.
        boolean head = f_102808_.f_104207_;
        boolean hat = f_102809_.f_104207_;
        boolean body = f_102810_.f_104207_;
        boolean rightArm = f_102811_.f_104207_;
        boolean leftArm = f_102812_.f_104207_;
        boolean rightLeg = f_102813_.f_104207_;
        boolean leftLeg = f_102814_.f_104207_;
        try {
            f_102808_.f_104207_ = false;
            f_102809_.f_104207_ = false;
            f_102810_.f_104207_ = false;
            f_102811_.f_104207_ = false;
            f_102812_.f_104207_ = false;
            f_102813_.f_104207_ = false;
            f_102814_.f_104207_ = false;

            f_103378_.f_104207_ = true;
            f_103374_.f_104207_ = true;
            f_103375_.f_104207_ = true;
            f_103376_.f_104207_ = true;
            f_103377_.f_104207_ = true;

            // Colour and alpha factors of 1F draw the texture unmodified.
            m_7695_(poseStack, consumer, light, packedOverlay, 1F, 1F, 1F, 1F);
        } finally {
            f_102808_.f_104207_ = head;
            f_102809_.f_104207_ = hat;
            f_102810_.f_104207_ = body;
            f_102811_.f_104207_ = rightArm;
            f_102812_.f_104207_ = leftArm;
            f_102813_.f_104207_ = rightLeg;
            f_102814_.f_104207_ = leftLeg;
            // Outer parts are re-hidden rather than restored, because they are always hidden
            // outside this method.
            hideOuterParts();
        }
    }

    private void hideOuterParts() {
        f_103378_.f_104207_ = false;
        f_103374_.f_104207_ = false;
        f_103375_.f_104207_ = false;
        f_103376_.f_104207_ = false;
        f_103377_.f_104207_ = false;
    }
}
