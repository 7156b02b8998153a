/*
 * Carries optional page and limit values for a pagination input object and writes them with
 * Apollo's input-field writer. It uses the same builder-then-marshaller flow as the other input
 * types: build through builder(), then marshal only the defined fields.
 */
package fennorix.type;

import com.apollographql.apollo.api.Input;
import com.apollographql.apollo.api.InputFieldMarshaller;
import com.apollographql.apollo.api.InputFieldWriter;
import com.apollographql.apollo.api.internal.Utils;

import java.io.IOException;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@SuppressWarnings("javadoc")
public final class PaginationInputType {

  private final Input<Long> page;

  private final Input<Long> limit;

  PaginationInputType(Input<Long> page, Input<Long> limit) {
    this.page = page;
    this.limit = limit;
  }

  @Nullable
  public Long page() {
    return this.page.value;
  }

  @Nullable
  public Long limit() {
    return this.limit.value;
  }

  public static Builder builder() {
    return new Builder();
  }

  public InputFieldMarshaller marshaller() {
    return new InputFieldMarshaller() {
      @Override
      @SuppressWarnings({"CheckReturnValue", "NullableProblems"})
      public void marshal(InputFieldWriter writer) throws IOException {
        // Each value is written with writeLong only if defined. An unset page or limit is left
        // out, while page(null) or limit(null) sends an explicit null.
        if (PaginationInputType.this.page.defined) {
          writer.writeLong("page", PaginationInputType.this.page.value);
        }
        if (PaginationInputType.this.limit.defined) {
          writer.writeLong("limit", PaginationInputType.this.limit.value);
        }
      }
    };
  }

  public static final class Builder {
    /**
     * Both start absent, so builder().build() with no setter calls yields an instance whose
     * marshaller writes nothing.
     */
    private Input<Long> page = Input.absent();

    private Input<Long> limit = Input.absent();

    Builder() {
    }

    public Builder page(@Nullable Long page) {
      this.page = Input.fromNullable(page);
      return this;
    }

    public Builder limit(@Nullable Long limit) {
      this.limit = Input.fromNullable(limit);
      return this;
    }

    /**
     * A null Input throws a NullPointerException with the message shown; pass Input.absent() to
     * clear a value set earlier.
     */
    public Builder pageInput(@Nonnull Input<Long> page) {
      this.page = Utils.checkNotNull(page, "page == null");
      return this;
    }

    public Builder limitInput(@Nonnull Input<Long> limit) {
      this.limit = Utils.checkNotNull(limit, "limit == null");
      return this;
    }

    public PaginationInputType build() {
      return new PaginationInputType(page, limit);
    }
  }
}
