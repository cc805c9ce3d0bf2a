// Stand-in for Minecraft's PlayerModel: the humanoid parts plus jacket, sleeves and trousers;
// slim models have 3px arms.
package net.minecraft.client.model;

import java.util.List;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;

public class PlayerModel<T extends LivingEntity> extends HumanoidModel<T> {
    /** leftSleeve, rightSleeve, leftPants, rightPants, jacket */
    public final ModelPart f_103374_;
    public final ModelPart f_103375_;
    public final ModelPart f_103376_;
    public final ModelPart f_103377_;
    public final ModelPart f_103378_;
    private final boolean slim;

    public PlayerModel(ModelPart root, boolean slim) {
        super(root);
        this.slim = slim;
        // Unlike Minecraft's PlayerModel, this stub never fetches the ear and cloak parts.
        f_103374_ = root.m_171324_("left_sleeve");
        f_103375_ = root.m_171324_("right_sleeve");
        f_103376_ = root.m_171324_("left_pants");
        f_103377_ = root.m_171324_("right_pants");
        f_103378_ = root.m_171324_("jacket");
    }

    @Override
    protected List<ModelPart> parts() {
        List<ModelPart> parts = super.parts();
        parts.addAll(List.of(f_103378_, f_103374_, f_103375_, f_103376_, f_103377_));
        return parts;
    }

    @Override
    public String describe() {
        return super.describe() + " (" + (slim ? "slim" : "classic") + " arms)";
    }
}
